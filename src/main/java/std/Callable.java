package std;

/**
 * A {@link java.util.concurrent.Callable} whose call declares no checked exception, so it can be
 * called directly and still be handed to a {@link java.util.concurrent.FutureTask}.
 */
public interface Callable<V> extends java.util.concurrent.Callable<V> {
    @Override
    V call();
}
