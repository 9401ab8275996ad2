package std;

import org.slf4j.LoggerFactory;

/**
 * An error value: a type out of an error enum, an optional message and an optional cause, which is
 * either a Throwable or another Err. Errors are handed around inside {@link Result}s instead of
 * being thrown; {@link #asException()} turns one into a throwable when it must leave that world.
 *
 * @param <T> the type of the error kinds, usually an enum
 */
public class Err<T> {

    /**
     * The throwable form of an Err, see {@link #asException()}. It keeps the Err, so a trace walk
     * (see {@link Lang#matchTrace}) finds the Err again.
     */
    public static class ErrException extends RuntimeException {
        private final Err<?> mErr;

        public ErrException(Err<?> err) {
            super(err.toString(), err.getCauseThrowable().isPresent()
                    ? err.getCauseThrowable().get()
                    : err.getCauseErr().isPresent() ? err.getCauseErr().get().asException() : null);
            mErr = err;
        }

        public Err<?> getErrCause() {
            return mErr;
        }
    }

    private final T mType;
    private final String mMessage;
    private final Throwable mCauseThrowable;
    private final Err<?> mCauseErr;

    public Err(T type) {
        this(type, null, null, null);
    }

    public Err(T type, String message) {
        this(type, message, null, null);
    }

    public Err(T type, Throwable cause) {
        this(type, null, cause, null);
    }

    public Err(T type, Err<?> cause) {
        this(type, null, null, cause);
    }

    public Err(T type, String message, Throwable cause) {
        this(type, message, cause, null);
    }

    public Err(T type, String message, Err<?> cause) {
        this(type, message, null, cause);
    }

    private Err(T type, String message, Throwable causeThrowable, Err<?> causeErr) {
        if (type == null) {
            throw new IllegalArgumentException("contract violation - type must not be null");
        }
        mType = type;
        mMessage = message;
        // an ErrException is unwrapped, so the trace holds the Err itself
        if (causeThrowable instanceof ErrException && causeErr == null) {
            mCauseErr = ((ErrException) causeThrowable).getErrCause();
            mCauseThrowable = null;
        } else {
            mCauseThrowable = causeThrowable;
            mCauseErr = causeErr;
        }
    }

    public T getType() {
        return mType;
    }

    /**
     * @return the message given at construction, or none
     */
    public Optional<String> getMessage() {
        return Optional.ofNullable(mMessage);
    }

    public Optional<Throwable> getCauseThrowable() {
        return Optional.ofNullable(mCauseThrowable);
    }

    public Optional<Err<?>> getCauseErr() {
        return Optional.ofNullable(mCauseErr);
    }

    /**
     * @return a new exception carrying this error, its message and its cause
     */
    public ErrException asException() {
        return new ErrException(this);
    }

    /**
     * Logs this error with its whole cause chain.
     */
    public void print() {
        LoggerFactory.getLogger(getClass()).error(toString(), asException());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "." + mType + (mMessage != null ? ": " + mMessage : "");
    }
}
