package std;

/**
 * A mutable reference to an object, e.g. to let a lambda set a value that its creator reads.
 */
public class RefObject<T> {
    private T mValue;

    public RefObject() {
    }

    public RefObject(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
