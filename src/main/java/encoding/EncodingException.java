package encoding;

/**
 * Thrown when a value cannot be encoded. Unchecked, so encoders need not declare it.
 */
public class EncodingException extends RuntimeException {

    /**
     * Only a message is taken, so any cause has to be described in its text.
     */
    public EncodingException(String message) {
        super(message);
    }
}
