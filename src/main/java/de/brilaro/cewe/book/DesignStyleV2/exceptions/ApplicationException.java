package de.brilaro.cewe.book.DesignStyleV2.exceptions;

/**
 * A design style can't be applied to a book: it has no rules for the book's pages, or the
 * resources its rules name can't be had.
 */
public class ApplicationException extends Exception {

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
