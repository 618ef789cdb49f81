package app.error;

public class StorageException extends AppException {
	
	/**
	 * Carries no message.
	 */
	public StorageException() {
		super(null);
	}
}
