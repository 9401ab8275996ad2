package std.concurrent;

/**
 * A lifetime, entered by {@link Scopes#enter} and left by {@link Scopes#leave}. Executors made by
 * {@link Exec#inScope} run their jobs only while their scope is active.
 */
public final class Scope {
    private final Object mOwner;
    private volatile boolean mActive = true;

    Scope(Object owner) {
        mOwner = owner;
    }

    public boolean isActive() {
        return mActive;
    }

    void leave() {
        mActive = false;
    }

    @Override
    public String toString() {
        return "Scope(" + mOwner + (mActive ? ")" : ", left)");
    }
}
