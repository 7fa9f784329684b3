package it.eng.bms.android.libs.utilities;

public enum UI_TYPE {

	/**
	 * Not show Progress Dialog on EngTask running
	 */
	SILENT,
	/**
	 * Show a Progress Dialog on EngTask running
	 */
	WITH_PROGRESS_DIALOG;
}
