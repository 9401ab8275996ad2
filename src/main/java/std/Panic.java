package std;

/**
 * Thrown when a contract is violated, e.g. get() on a {@link Result} holding an error.
 * A panic is a programming error and is not meant to be handled.
 */
public class Panic extends RuntimeException {

    public Panic() {
        super();
    }

    public Panic(String message) {
        super(message);
    }

    public Panic(Throwable cause) {
        super(cause);
    }

    public Panic(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The cause may be any error object: a Throwable becomes the cause, anything else is appended
     * to the message.
     */
    public Panic(String message, Object cause) {
        super(cause instanceof Throwable || cause == null ? message : message + ": " + cause,
                cause instanceof Throwable ? (Throwable) cause : null);
    }
}
