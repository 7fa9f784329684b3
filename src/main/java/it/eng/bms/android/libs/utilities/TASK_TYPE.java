/*
 * Kinds of task result: HttpManager decodes BITMAP as an image and reads every other kind as UTF-8
 * text.
 */
package it.eng.bms.android.libs.utilities;

public enum TASK_TYPE {
	SIMPLE,
	FILE,
	BITMAP,
	JSON
}
