/*
 * Callback pair for a task: either a result with a flag saying it came from cache, or the
 * exception.
 */
package it.eng.bms.android.libs.utilities;

public interface OnTaskListener <T> {
	void onTaskSuccess (T result, boolean isResultCached);

	void onTaskException (Exception e);
	
}
