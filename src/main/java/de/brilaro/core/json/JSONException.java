package de.brilaro.core.json;

/**
 * A JSON text that can't be parsed, or a value that is missing or of another type than asked for.
 * Unchecked, so building JSON needs no try block.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
