package std;

/**
 * A function taking one argument and producing no result.
 */
public interface Procedure<T> {
    void apply(T t);

    /**
     * The same as {@link #apply}, under the name of a Runnable's method.
     */
    default void run(T t) {
        apply(t);
    }
}
