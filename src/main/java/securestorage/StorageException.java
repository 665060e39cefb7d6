package securestorage;

/** A value could not be written to the app's secure storage. */
public class StorageException extends Exception {
    public final String errorMessage;

    public StorageException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }
}
