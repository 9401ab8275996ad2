package std;

/**
 * A function taking one argument and producing no result.
 */
public interface Procedure<T> {
    void apply(T t);
}
