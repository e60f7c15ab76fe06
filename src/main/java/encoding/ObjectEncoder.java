package encoding;

/**
 * Writes one value into an encoding context; a value it cannot write throws
 * {@link EncodingException}.
 */
public interface ObjectEncoder<T, C> {

    /**
     * Nothing is returned, and failure shows only as a thrown EncodingException.
     */
    void encode(T obj, C context);
}
