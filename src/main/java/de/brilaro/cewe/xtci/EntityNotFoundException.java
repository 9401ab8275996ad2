package de.brilaro.cewe.xtci;

/**
 * A looked-up entity (article, price, stored answer, address...) does not exist.
 */
public class EntityNotFoundException extends Exception {

    public EntityNotFoundException(String message) {
        super(message);
    }

    public EntityNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
