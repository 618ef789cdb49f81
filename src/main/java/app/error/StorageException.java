package app.error;

public class StorageException extends AppException {
	
	/**
	 * Carries no message; AppException would discard one anyway.
	 */
	public StorageException() {
		super(null);
	}
}
