package std;

/**
 * A {@link Procedure} that may throw the exception type E.
 */
public interface ExceptionalProcedure<T, E extends Throwable> {
    void apply(T t) throws E;
}
