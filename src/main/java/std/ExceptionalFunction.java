package std;

/**
 * A {@link Function} that may throw the exception type E.
 */
public interface ExceptionalFunction<R, A, E extends Throwable> {
    R apply(A a) throws E;
}
