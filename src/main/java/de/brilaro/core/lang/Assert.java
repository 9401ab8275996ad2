package de.brilaro.core.lang;

/**
 * Checks of conditions that the code relies on; a failed check throws {@link IllegalStateException}.
 */
public final class Assert {

    private Assert() {
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("assertion failed");
        }
    }
}
