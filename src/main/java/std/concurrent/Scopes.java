package std.concurrent;

/**
 * Enters and leaves {@link Scope}s.
 */
public final class Scopes {

    private Scopes() {
    }

    /**
     * @param owner the object whose lifetime the scope is
     * @return a new active scope
     */
    public static Scope enter(Object owner) {
        return new Scope(owner);
    }

    /**
     * Ends the scope; jobs of its executors that have not run yet are dropped.
     */
    public static void leave(Scope scope) {
        scope.leave();
    }
}
