package de.brilaro.core.lang;

/**
 * Helpers for objects and for searching the cause chain of throwables.
 */
public final class Objects {

    private Objects() {
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static HashCalculator getHashCalculator() {
        return new HashCalculator();
    }

    /**
     * True if t or one of its causes (or suppressed throwables) is an instance of type.
     */
    public static boolean traceContains(Throwable t, Class<? extends Throwable> type) {
        return find(t, type, null, null, new java.util.IdentityHashMap<>());
    }

    /**
     * True if t or one of its causes is of the class with the given name or of a subclass of it.
     */
    public static boolean traceContains(Throwable t, String className) {
        return find(t, null, className, null, new java.util.IdentityHashMap<>());
    }

    /**
     * True if the message of t or of one of its causes contains text.
     */
    public static boolean traceContainsMessage(Throwable t, String text) {
        return find(t, null, null, text, new java.util.IdentityHashMap<>());
    }

    private static boolean find(Throwable t, Class<? extends Throwable> type, String className, String text,
                                java.util.IdentityHashMap<Throwable, Boolean> seen) {
        if (t == null || seen.put(t, Boolean.TRUE) != null) {
            return false;
        }
        if (type != null && type.isInstance(t)) {
            return true;
        }
        if (className != null) {
            for (Class<?> c = t.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getName().equals(className)) {
                    return true;
                }
            }
        }
        if (text != null && t.getMessage() != null && t.getMessage().contains(text)) {
            return true;
        }
        for (Throwable s : t.getSuppressed()) {
            if (find(s, type, className, text, seen)) {
                return true;
            }
        }
        return find(t.getCause(), type, className, text, seen);
    }
}
