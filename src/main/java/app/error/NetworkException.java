package app.error;

public class NetworkException extends AppException {
	
	/**
	 * Carries no message; AppException would discard one anyway.
	 */
	public NetworkException() {
		super(null);
	}
}
