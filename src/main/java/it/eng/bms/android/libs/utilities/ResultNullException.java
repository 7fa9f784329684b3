package it.eng.bms.android.libs.utilities;

/**
 * Exception thrown when the result is null after operations on EngTask
 */
public class ResultNullException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResultNullException() {
	}

	public ResultNullException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ResultNullException(String detailMessage) {
		super(detailMessage);
	}

	public ResultNullException(Throwable throwable) {
		super(throwable);
	}

}
