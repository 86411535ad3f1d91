package l4;

/**
 * Declaration order differs from each constant's int value, and a() returns that value, not the
 * ordinal.
 */
public enum a_2 {
    L(1),
    M(0),
    Q(3),
    H(2);

    private final int b;
    private static final a_2[] g = {M, L, H, Q};

    a_2(int b) {
        this.b = b;
    }

    public int a() {
        return b;
    }

}
