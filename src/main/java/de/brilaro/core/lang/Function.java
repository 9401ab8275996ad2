package de.brilaro.core.lang;

/**
 * A function from A to R.
 */
public interface Function<A, R> {
    R apply(A argument);
}
