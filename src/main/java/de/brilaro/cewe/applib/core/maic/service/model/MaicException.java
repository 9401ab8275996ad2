/*
 * Checked exception that carries an optional message and cause through the four standard Exception
 * constructors.
 */
package de.brilaro.cewe.applib.core.maic.service.model;

public class MaicException extends Exception {

    public MaicException() {
        super();
    }

    public MaicException(String detailMessage) {
        super(detailMessage);
    }

    public MaicException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MaicException(Throwable throwable) {
        super(throwable);
    }
}
