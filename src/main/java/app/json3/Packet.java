package app.json3;

/**
 * Packet with a type and an optional data payload.
 */
public class Packet<T> {

    /**
     * A value of -1 means unset; no constructor sets size, name or flags.
     */
    public int type = -1;

    public int size = -1;

    public String name;

    public int flags;

    public T data;

    public Packet() {
    }

    public Packet(int type) {
        this.type = type;
    }

    public Packet(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
