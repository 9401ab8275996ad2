package de.brilaro.ds.onlineassets;

/**
 * The features a design of the content server can carry, as tags of its entry.
 */
public enum FeaturesOnlineAssets {
    /** the design comes in several colour variants */
    MULTICOLOR("multicolor"),
    /** the design holds a text prepared for the occasion */
    INITIAL_TEXT("initialtext"),
    /** the design is still being tested and only shown to testers */
    TEST_STATUS("teststatus");

    private final String mValue;

    FeaturesOnlineAssets(String value) {
        mValue = value;
    }

    /**
     * The tag of the feature.
     */
    public String getValue() {
        return mValue;
    }

    /**
     * The feature of a tag (case ignored), or null for a tag that names none.
     */
    public static FeaturesOnlineAssets fromString(String tag) {
        if (tag == null) {
            return null;
        }
        for (FeaturesOnlineAssets f : values()) {
            if (f.mValue.equalsIgnoreCase(tag.trim())) {
                return f;
            }
        }
        return null;
    }
}
