package abtest.exception;

/**
 * Thrown when an A/B config request cannot be sent.
 */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }

    /**
     * Returns the same text as getMessage, the message given at construction.
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
