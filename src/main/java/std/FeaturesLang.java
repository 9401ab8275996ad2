package std;

/**
 * Switches of the language support classes. A feature is active when the system property
 * "std.FeaturesLang.NAME" is "true".
 */
public enum FeaturesLang {
    /**
     * Lets {@link Result} capture the stack of its creation, to find results whose error is
     * never consumed.
     */
    AssertResultErrConsumption;

    private final boolean mActive;

    FeaturesLang() {
        mActive = Boolean.getBoolean("std.FeaturesLang." + name());
    }

    public boolean isActive() {
        return mActive;
    }
}
