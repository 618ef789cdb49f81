package app.error;

public class AppException extends Exception {

	/**
	 * msg2User is discarded, so getMessage() always returns null.
	 */
	public AppException(String msg2User) { super((String)null); }

}
