package it.eng.bms.android.libs.utilities;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * @return una nuova data spostata di amount millisecondi (negativo per tornare indietro);
	 * la data passata non viene modificata
	 */
	public static Date addMillisecond(Date date, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MILLISECOND, amount);
		return calendar.getTime();
	}
}
