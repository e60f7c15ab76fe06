/*
 * Builds a finite field whose size is a power of two as exponent and logarithm tables, generated
 * by repeated doubling, and multiplies elements through those tables. GaloisPolynomial depends on
 * these tables and on the field's shared zero polynomial.
 */
package app.reedsolomon;


public final class GaloisField {

    public final int[] expTable;
    public final int generatorBase;
    public final int[] logTable;
    public final int primitive;
    public final int size;
    public final GaloisPolynomial zero;

    static {
        new GaloisField(0x1069, 4096, 1);
        new GaloisField(0x409, 1024, 1);
        new GaloisField(67, 64, 1);
        new GaloisField(19, 16, 1);
        // The only field kept in a static field: size 256 with generator base 0.
        QR_CODE_FIELD_256 = new GaloisField(0x11d, 256, 0);
        new GaloisField(0x12d, 256, 1);
    }

    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;
        // Each step doubles x; once x reaches size, the primitive is XORed in and the result is
        // masked to size-1. Example for primitive 19 and size 16: 1, 2, 4, 8, then 16 becomes 3.
        for (int i = 0; i < size; i++) {
            this.expTable[i] = x;
            x *= 2;
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        // Stops before the last power, so every stored log stays below size-1. logTable[0] is left
        // at 0, which is why multiply handles zero separately.
        for (int i = 0; i < size - 1; i++) {
            this.logTable[this.expTable[i]] = i;
        }
        this.zero = new GaloisPolynomial(this, new int[]{0});
        new GaloisPolynomial(this, new int[]{1});
    }

    public int multiply(int i, int i2) {
        // Zero has no logarithm, so it is handled before the table lookup.
        if (i == 0 || i2 == 0) {
            return 0;
        }
        int[] iArr = this.expTable;
        int[] iArr2 = this.logTable;
        // Adds the logs modulo size-1. Example in the 16-element field above: 2 times 8 has logs 1
        // and 3, so the result is expTable[4], which is 3.
        return iArr[(iArr2[i] + iArr2[i2]) % (this.size - 1)];
    }

    public String toString() {
        StringBuilder c2 = new StringBuilder("GF(0x");
        c2.append(Integer.toHexString(this.primitive));
        c2.append(',');
        c2.append(this.size);
        c2.append(')');
        return c2.toString();
    }

    public static final GaloisField QR_CODE_FIELD_256;
}
