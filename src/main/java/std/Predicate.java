package std;

/**
 * A test on one argument.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
