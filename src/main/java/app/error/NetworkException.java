package app.error;

public class NetworkException extends AppException {
	
	/**
	 * Carries no message.
	 */
	public NetworkException() {
		super(null);
	}
}
