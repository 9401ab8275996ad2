package std.services;

import std.Panic;
import std.Procedure;
import std.concurrent.Exec;

/**
 * Shortcuts to the {@link ServiceContainer} of a host (an object implementing
 * {@link ServiceContainer.Host}, e.g. the application or an activity, or a container itself).
 * The runOnce callbacks are called on the container's callback executor, the main thread.
 */
public final class Services {

    private Services() {
    }

    public interface Procedure2<A, B> {
        void apply(A a, B b);
    }

    public interface Function2<R, A, B> {
        R apply(A a, B b);
    }

    public interface Function4<R, A, B, C, D> {
        R apply(A a, B b, C c, D d);
    }

    /**
     * @throws IllegalStateException if the host has no container (any more)
     */
    static ServiceContainer containerOf(Object host) {
        ServiceContainer container = null;
        if (host instanceof ServiceContainer) {
            container = (ServiceContainer) host;
        } else if (host instanceof ServiceContainer.Host) {
            container = ((ServiceContainer.Host) host).getServiceContainer();
        }
        if (container == null) {
            throw new IllegalStateException("no service container available from " + host);
        }
        return container;
    }

    /**
     * Declares the object as a service of its class in the host's container. The returned module
     * is not started yet.
     */
    public static ServiceContainer.DeclaredModule provide(Object host, Object service) {
        return containerOf(host).provide(service);
    }

    /**
     * Runs the job once, on the main thread, as soon as the condition holds (at once if it holds
     * now).
     */
    public static void runOnce(Object host, ServiceDSL.event condition, Runnable job) {
        containerOf(host).addListener(c -> condition.holds(c) ? job : null);
    }

    /**
     * Calls the procedure once with the service of the type, as soon as one is running.
     */
    public static <A> void runOnce(Object host, Class<A> a, Procedure<A> procedure) {
        waitingFor(host, a).addListener(c -> {
            final A sa = running(c, a);
            return sa == null ? null : () -> procedure.apply(sa);
        });
    }

    /**
     * Calls the procedure once with the service of the type, as soon as the condition holds and
     * the service is running.
     */
    public static <A> void runOnce(Object host, ServiceDSL.event condition, Class<A> a, Procedure<A> procedure) {
        waitingFor(host, a).addListener(c -> {
            if (!condition.holds(c)) {
                return null;
            }
            final A sa = running(c, a);
            return sa == null ? null : () -> procedure.apply(sa);
        });
    }

    /**
     * Calls the function once with the services of the types, as soon as all are running.
     */
    public static <A, B, R> void runOnce(Object host, Class<A> a, Class<B> b, Function2<R, A, B> function) {
        waitingFor(host, a, b).addListener(c -> {
            final A sa = running(c, a);
            final B sb = running(c, b);
            return sa == null || sb == null ? null : () -> function.apply(sa, sb);
        });
    }

    /**
     * Calls the function once with the services of the types, as soon as the condition holds and
     * all are running.
     */
    public static <A, B, C, D, R> void runOnce(Object host, ServiceDSL.event condition, Class<A> a, Class<B> b, Class<C> cl, Class<D> d,
                                               Function4<R, A, B, C, D> function) {
        waitingFor(host, a, b, cl, d).addListener(c -> {
            if (!condition.holds(c)) {
                return null;
            }
            final A sa = running(c, a);
            final B sb = running(c, b);
            final C sc = running(c, cl);
            final D sd = running(c, d);
            return sa == null || sb == null || sc == null || sd == null ? null : () -> function.apply(sa, sb, sc, sd);
        });
    }

    /**
     * @return the host's container, which starts again those of the types that were stopped
     */
    private static ServiceContainer waitingFor(Object host, Class<?>... types) {
        final ServiceContainer container = containerOf(host);
        for (Class<?> type : types) {
            container.demand(type);
        }
        return container;
    }

    private static <T> T running(ServiceContainer c, Class<T> type) {
        return type.cast(c.getRunning(type));
    }

    /**
     * From now on a failing export of the host's container crashes the app: its cause is thrown
     * on the main thread, where the uncaught exception handler (the crash UI) gets it.
     */
    public static void crashWhenModuleFailing(Object host) {
        containerOf(host).addFailureHook(cause -> Exec.inMain().submit(() -> {
            throw new Panic("a service failed to start", cause);
        }));
    }
}
