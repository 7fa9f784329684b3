package it.eng.bms.android.libs.utilities;

import java.util.Date;

/**
 * Risposta di HttpManager: il contenuto (String per le richieste testuali, Bitmap per
 * TASK_TYPE.BITMAP, null se il corpo è vuoto), il codice HTTP, l'intestazione Last-Modified e la
 * data del server (intestazione Date, o l'ora locale se assente).
 */
public class Response {

	private Object content;
	private int responseCode;
	private String lastModifiedsDate;
	private Date date;

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getLastModifiedsDate() {
		return lastModifiedsDate;
	}

	public void setLastModifiedsDate(String lastModifiedsDate) {
		this.lastModifiedsDate = lastModifiedsDate;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
