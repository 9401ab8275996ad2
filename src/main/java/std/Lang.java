package std;

import java.io.Closeable;
import java.io.InterruptedIOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

import std.concurrent.AsyncErr;

/**
 * Language helpers: logging, type matching and walking the trace (the cause chain) of errors.
 * <p>
 * A trace is the given object followed by its causes, depth first: for a Throwable its cause, for
 * an {@link Err.ErrException} the Err it carries, for an {@link Err} its cause throwable and its
 * cause Err. Every object appears once.
 */
public final class Lang {

    private Lang() {
    }

    /**
     * One alternative of {@link #match} and {@link #matchTrace}: a test and the function applied to
     * the matching object.
     */
    public static class Case<R> {
        private final Predicate<Object> mTest;
        private final Function<R, Object> mFunction;

        @SuppressWarnings("unchecked")
        Case(Predicate<Object> test, Function<R, ?> function) {
            mTest = test;
            mFunction = (Function<R, Object>) function;
        }

        boolean matches(Object o) {
            return mTest.apply(o);
        }

        R apply(Object o) {
            return mFunction.apply(o);
        }
    }

    /**
     * The fallback of {@link #match} and {@link #matchTrace}, applied to the matched object when no
     * case matches.
     */
    public static final class Unmatched<R> extends Case<R> {
        Unmatched(Function<R, ?> function) {
            super(o -> true, function);
        }
    }

    public static <R> Unmatched<R> unmatched(Function<R, Object> function) {
        return new Unmatched<>(function);
    }

    /**
     * Matches an object that is an instance of the given type.
     */
    public static <R, T> Case<R> is(Class<T> type, Function<R, T> function) {
        return new Case<>(type::isInstance, function);
    }

    /**
     * Matches an {@link Err} of the given class and kind.
     */
    public static <R, E, T extends Err<E>> Case<R> is(Class<T> type, E errType, Function<R, T> function) {
        return new Case<>(o -> type.isInstance(o) && ((Err<?>) o).getType() == errType, function);
    }

    /**
     * Matches an interruption: an InterruptedException, an interrupted I/O or an interrupted
     * asynchronous execution.
     */
    public static <R> Case<R> isInterrupt(Function<R, Object> function) {
        return new Case<>(Lang::isInterruption, function);
    }

    private static boolean isInterruption(Object o) {
        return o instanceof InterruptedException
                || o instanceof InterruptedIOException
                || o instanceof ClosedByInterruptException
                || (o instanceof AsyncErr && ((AsyncErr) o).getType() == AsyncErr.AsyncErrType.Interrupted);
    }

    /**
     * Applies the first case that matches the object itself, else the unmatched function.
     */
    @SafeVarargs
    public static <R> R match(Object o, Unmatched<R> unmatched, Case<R>... cases) {
        for (Case<R> c : cases) {
            if (c.matches(o)) {
                return c.apply(o);
            }
        }
        return unmatched.apply(o);
    }

    /**
     * Walks the trace of the given Throwable or Err from the outside in and applies, for the
     * first element that any case matches, the first such case to that element. When nothing
     * matches, the unmatched function gets the given object.
     */
    @SafeVarargs
    public static <T extends Err, R> R matchTrace(T err, Unmatched<R> unmatched, Case<R>... cases) {
        return Lang.<R>matchTrace((Object) err, unmatched, cases);
    }

    /**
     * See {@link #matchTrace(Err, Unmatched, Case[])}; for any Throwable or Err.
     */
    @SafeVarargs
    public static <R> R matchTrace(Object throwableOrErr, Unmatched<R> unmatched, Case<R>... cases) {
        for (Object element : trace(throwableOrErr)) {
            for (Case<R> c : cases) {
                if (c.matches(element)) {
                    return c.apply(element);
                }
            }
        }
        return unmatched.apply(throwableOrErr);
    }

    /**
     * @return true if an element of the trace is an instance of one of the given types
     */
    public static boolean traceContains(Object throwableOrErr, Class<?>... types) {
        for (Object element : trace(throwableOrErr)) {
            for (Class<?> type : types) {
                if (type.isInstance(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the outermost element of the trace that is an instance of the type, or null
     */
    public static <T> T firstInTrace(Object throwableOrErr, Class<T> type) {
        for (Object element : trace(throwableOrErr)) {
            if (type.isInstance(element)) {
                return type.cast(element);
            }
        }
        return null;
    }

    /**
     * @return the trace of the given object, outermost first, see the class comment
     */
    public static List<Object> trace(Object throwableOrErr) {
        final List<Object> trace = new ArrayList<>();
        collectTrace(throwableOrErr, trace, new IdentityHashMap<>());
        return trace;
    }

    private static void collectTrace(Object o, List<Object> trace, Map<Object, Boolean> seen) {
        if (o == null || seen.put(o, Boolean.TRUE) != null) {
            return;
        }
        trace.add(o);
        if (o instanceof Err.ErrException) {
            collectTrace(((Err.ErrException) o).getErrCause(), trace, seen);
        }
        if (o instanceof Throwable) {
            collectTrace(((Throwable) o).getCause(), trace, seen);
        } else if (o instanceof Err) {
            final Err<?> err = (Err<?>) o;
            collectTrace(err.getCauseThrowable().asNullable(), trace, seen);
            collectTrace(err.getCauseErr().asNullable(), trace, seen);
        }
    }

    /**
     * Releases the given object if it holds resources: a {@link Destroyable} is destroyed, a
     * Closeable closed. Failures to close are logged. Null is ignored.
     */
    public static void destroy(Object o) {
        if (o instanceof Destroyable) {
            ((Destroyable) o).destroy();
        } else if (o instanceof Closeable) {
            try {
                ((Closeable) o).close();
            } catch (Exception e) {
                LoggerFactory.getLogger(Lang.class).warn("failed to close " + o, e);
            }
        }
    }

    /**
     * Logs a message at info level; {} placeholders are replaced by the args, as in slf4j.
     */
    public static void println(String format, Object... args) {
        LoggerFactory.getLogger(Lang.class).info(format, args);
    }

    /**
     * @return the call stack of the calling thread, one frame a line, without this method
     */
    public static String getCallStack() {
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        final StringBuilder sb = new StringBuilder();
        // 0 is getStackTrace, 1 is this method
        for (int i = 2; i < stack.length; i++) {
            sb.append("\tat ").append(stack[i]).append('\n');
        }
        return sb.toString();
    }

    /**
     * Logs the message with the call stack of the calling thread.
     */
    public static void printCallStack(String message) {
        LoggerFactory.getLogger(Lang.class).warn(message, new Throwable("call stack"));
    }

    /**
     * Sleeps for the given time. An interrupt ends the sleep early and stays set on the thread.
     */
    public static void sleep(long duration, TimeUnit unit) {
        try {
            unit.sleep(duration);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
