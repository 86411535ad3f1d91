/*
 * Four levels each hold an int from 0 to 3, and FOR_BITS lists them so that a level's position
 * equals that int.
 */
package l4;

/**
 * Declaration order differs from each constant's int value, and getBits() returns that value, not the
 * ordinal.
 */
public enum ErrorCorrectionLevel {
    L(1),
    M(0),
    Q(3),
    H(2);

    private final int b;
    private static final ErrorCorrectionLevel[] FOR_BITS = {M, L, H, Q};

    ErrorCorrectionLevel(int b) {
        this.b = b;
    }

    public int getBits() {
        return b;
    }

}
