/*
 * Start and length span of ints; getEnd gives the inclusive last value.
 */
package unnamed;

public final class IntRange {

    public int start;
    public int length;

    public IntRange() {
        this(0, 0);
    }

    public IntRange(int s, int l) {
        start = s;
        length = l;
    }

    /**
     * Start 3 with length 4 gives 6; length 0 gives start - 1.
     */
    public final int getEnd() {
        return (start + length) - 1;
    }
}
