package internal;

import java.util.concurrent.ConcurrentHashMap;

import org.apiguardian.api.API;

@API(status = API.Status.INTERNAL, since = "1.0")
public final class Flags {
    /**
     * Zero, so masking any value with it leaves no bits set.
     */
    public static final int NONE;

    static {
        NONE = 0;
        // the created set is not kept
        ConcurrentHashMap.newKeySet();
    }
}
