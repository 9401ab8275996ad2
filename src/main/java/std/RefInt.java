package std;

/**
 * A mutable int that can be passed by reference, e.g. a counter kept in a map.
 */
public class RefInt {
    private int mValue;

    public RefInt(int value) {
        mValue = value;
    }

    public int get() {
        return mValue;
    }

    /**
     * Adds one.
     *
     * @return the value before
     */
    public int incrementAfter() {
        return mValue++;
    }

    /**
     * Subtracts one.
     *
     * @return the value before
     */
    public int decrementAfter() {
        return mValue--;
    }

    @Override
    public String toString() {
        return Integer.toString(mValue);
    }
}
