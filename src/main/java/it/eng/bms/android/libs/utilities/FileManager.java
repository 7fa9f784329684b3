package it.eng.bms.android.libs.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileManager {

	/**
	 * @return l'MD5 del testo in 32 cifre esadecimali minuscole, usato come nome di file e
	 * come chiave della cache su disco
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 è presente in ogni JVM e in ogni Android
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Salva un contenuto di Response: una Bitmap in PNG, una String in UTF-8. Un contenuto null
	 * (per esempio una risposta 304 senza corpo) lascia il file com'è. Si scrive prima su un file
	 * temporaneo e poi lo si rinomina, così chi legge non trova mai un file scritto a metà.
	 */
	public static void save(Object content, File file) throws IOException {
		if (content == null) {
			return;
		}
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
		try {
			if (content instanceof Bitmap) {
				if (!((Bitmap) content).compress(Bitmap.CompressFormat.PNG, 100, out)) {
					throw new IOException("Impossibile comprimere l'immagine in " + file);
				}
			} else if (content instanceof String) {
				out.write(((String) content).getBytes(Charset.forName("UTF-8")));
			} else {
				throw new IOException("Contenuto non salvabile: " + content.getClass().getName());
			}
		} catch (IOException e) {
			out.close();
			tmp.delete();
			throw e;
		}
		out.close();
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("Impossibile scrivere " + file);
		}
	}

	/**
	 * @return l'immagine salvata nel file, ridotta di potenze di 2 finché il suo lato maggiore
	 * resta almeno quello dello schermo; null se il file manca o non è un'immagine
	 */
	public static Bitmap loadImage(File file, Context context) {
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (context != null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
			int imageSide = Math.max(bounds.outWidth, bounds.outHeight);
			while (maxSide > 0 && imageSide / (sampleSize * 2) >= maxSide) {
				sampleSize *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
