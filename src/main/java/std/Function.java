package std;

/**
 * A function taking one argument and producing a result.
 *
 * @param <R> the result type
 * @param <A> the argument type
 */
public interface Function<R, A> {
    R apply(A a);
}
