package app.json3;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public class JsonException extends RuntimeException {

    /**
     * Constructs a new {@code JsonException} with the given message.
     */
    public JsonException(String message) {
        super(message);
    }
}
