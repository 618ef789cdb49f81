/*
 * Checked exception whose message is text meant to be shown to the user.
 */
package app.error;

public class AppException extends Exception {

	/**
	 * getMessage() returns msg2User.
	 */
	public AppException(String msg2User) { super(msg2User); }

}
