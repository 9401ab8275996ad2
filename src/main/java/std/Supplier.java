package std;

/**
 * Supplies a value without taking an argument.
 */
public interface Supplier<T> {
    T get();
}
