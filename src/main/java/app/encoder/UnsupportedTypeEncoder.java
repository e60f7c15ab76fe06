/*
 * An encoder that rejects every object by throwing an EncodingException naming the object's
 * canonical class name.
 */
package app.encoder;

import encoding.EncodingException;
import encoding.ObjectEncoder;

public final class UnsupportedTypeEncoder implements ObjectEncoder {
    public static final UnsupportedTypeEncoder INSTANCE = new UnsupportedTypeEncoder();

    @Override
    public final void encode(Object obj, Object context) {
        // A null obj throws NullPointerException from getClass instead.
        throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    }
}
