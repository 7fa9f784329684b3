/*
 * Gates Android logging behind one global switch. Each method forwards to the matching Log call
 * only when dest is DEBUG and both tag and text are non-null, so with the PRODUCTION default
 * nothing is written.
 */
package it.eng.bms.android.libs.utilities;

import android.util.Log;

public class Logger {

	public static POINTER dest=POINTER.PRODUCTION;

	public static void d(String tag, String text) {
		if (dest==POINTER.DEBUG && tag!=null && text!=null) {
			Log.d(tag, text);
		}
	}
	
	public static void i(String tag, String text) {
		if (dest==POINTER.DEBUG && tag!=null && text!=null) {
			Log.i(tag, text);
		}
	}
	
	public static void w(String tag, String text) {
		if (dest==POINTER.DEBUG && tag!=null && text!=null) {
			Log.w(tag, text);
		}
	}
	
	public static void e(String tag, String text) {
		if (dest==POINTER.DEBUG && tag!=null && text!=null) {
			Log.e(tag, text);
		}
	}
	
	public static void v(String tag, String text) {
		if (dest==POINTER.DEBUG && tag!=null && text!=null) {
			Log.v(tag, text);
		}
	}
}
