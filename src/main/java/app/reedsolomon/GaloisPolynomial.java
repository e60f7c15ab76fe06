/*
 * Holds a polynomial over a GaloisField as a coefficient array, highest degree first, with no
 * leading zeros; zero itself is the single element {0}. The constructor does this normalisation,
 * so isZero and getDegree can read the array directly. Addition is a coefficient-wise XOR, and
 * scaling goes through the field's table-based multiply.
 */
package app.reedsolomon;

public final class GaloisPolynomial {
    /**
     * Index 0 holds the highest-degree term. When there is no leading zero to strip, the caller's
     * array is kept as is rather than copied.
     */
    public final int[] coefficients;
    public final GaloisField field;

    public GaloisPolynomial(GaloisField field2, int[] coefficients2) {
        // An empty array throws IllegalArgumentException.
        if (coefficients2.length != 0) {
            this.field = field2;
            int length = coefficients2.length;
            if (length <= 1 || coefficients2[0] != 0) {
                this.coefficients = coefficients2;
                return;
            }
            // Skips leading zeros. Example: {0, 0, 5, 1} becomes {5, 1}, and {0, 0} becomes {0}.
            int i = 1;
            while (i < length && coefficients2[i] == 0) {
                i++;
            }
            if (i == length) {
                this.coefficients = new int[]{0};
                return;
            }
            int[] iArr = new int[(length - i)];
            this.coefficients = iArr;
            System.arraycopy(coefficients2, i, iArr, 0, iArr.length);
            return;
        }
        throw new IllegalArgumentException();
    }

    public GaloisPolynomial addOrSubtract(GaloisPolynomial galoisPolynomial) {
        // Fields are compared with equals, which GaloisField does not override, so both
        // polynomials must share the same field instance.
        if (this.field.equals(galoisPolynomial.field)) {
            if (isZero()) {
                return galoisPolynomial;
            }
            if (galoisPolynomial.isZero()) {
                return this;
            }
            int[] iArr = this.coefficients;
            int[] iArr2 = galoisPolynomial.coefficients;
            // Swaps so that iArr is the longer array; when the lengths are equal, the argument's
            // array is treated as the longer one.
            if (iArr.length <= iArr2.length) {
                int[] iArr3 = iArr;
                iArr = iArr2;
                iArr2 = iArr3;
            }
            int[] iArr4 = new int[iArr.length];
            int length = iArr.length - iArr2.length;
            // The longer array's extra high-degree terms are copied unchanged, and the rest are
            // XORed aligned at the low end. Example: {1, 2, 3} plus {5, 6} gives {1, 7, 5}. The
            // constructor then strips any leading zeros left where terms cancel.
            System.arraycopy(iArr, 0, iArr4, 0, length);
            for (int i = length; i < iArr.length; i++) {
                iArr4[i] = iArr2[i - length] ^ iArr[i];
            }
            return new GaloisPolynomial(this.field, iArr4);
        }
        throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }

    public int getCoefficient(int i) {
        int[] iArr = this.coefficients;
        // Takes a degree, not an array index: getCoefficient(0) reads the last element, the
        // constant term.
        return iArr[(iArr.length - 1) - i];
    }

    public int getDegree() {
        return this.coefficients.length - 1;
    }

    public boolean isZero() {
        // Valid because the constructor leaves a leading zero only in the zero polynomial.
        return this.coefficients[0] == 0;
    }

    /**
     * Multiplies by i2·x^i, where i is the degree and i2 the coefficient. A negative degree
     * throws, and a zero coefficient returns the field's shared zero.
     */
    public GaloisPolynomial multiplyByMonomial(int i, int i2) {
        if (i < 0) {
            throw new IllegalArgumentException();
        } else if (i2 == 0) {
            return this.field.zero;
        } else {
            int length = this.coefficients.length;
            // The extra i slots at the end stay 0, which shifts every term up by i degrees.
            // Example: {3, 1} times x^2 with coefficient 1 gives {3, 1, 0, 0}.
            int[] iArr = new int[(length + i)];
            for (int i3 = 0; i3 < length; i3++) {
                iArr[i3] = this.field.multiply(this.coefficients[i3], i2);
            }
            return new GaloisPolynomial(this.field, iArr);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(getDegree() * 8);
        // Walks from the highest degree down, skips zero terms and prints each coefficient as a
        // power of a, using the field's log table.
        for (int degree = getDegree(); degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    sb.append(" - ");
                    coefficient = -coefficient;
                } else if (sb.length() > 0) {
                    sb.append(" + ");
                }
                // The coefficient is printed only for the constant term or when it is not 1; log 0
                // prints 1, log 1 prints a, and others print a^n. Example: coefficient 1 at degree
                // 2 prints just x^2.
                if (degree == 0 || coefficient != 1) {
                    GaloisField galoisField = this.field;
                    if (coefficient != 0) {
                        int i = galoisField.logTable[coefficient];
                        if (i == 0) {
                            sb.append('1');
                        } else if (i == 1) {
                            sb.append('a');
                        } else {
                            sb.append("a^");
                            sb.append(i);
                        }
                    } else {
                        throw new IllegalArgumentException();
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        sb.append('x');
                    } else {
                        sb.append("x^");
                        sb.append(degree);
                    }
                }
            }
        }
        return sb.toString();
    }
}
