package std;

/**
 * The value of a {@link Result} that carries no data, like void. NIL is its only instance.
 */
public enum None {
    NIL
}
