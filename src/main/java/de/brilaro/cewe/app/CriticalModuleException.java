package de.brilaro.cewe.app;

/**
 * Thrown by a module whose creation failed in a way the application cannot start without.
 */
public class CriticalModuleException extends Exception {

    public CriticalModuleException(String message) {
        super(message);
    }

    public CriticalModuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
