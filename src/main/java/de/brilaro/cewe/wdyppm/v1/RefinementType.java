package de.brilaro.cewe.wdyppm.v1;

/**
 * The refinements of a cover: a foil or a clear varnish printed on top. The value names the spot
 * color that the production file carries for it.
 */
public enum RefinementType {
    NONE("none"),
    GOLD_FOIL("gold"),
    SILVER_FOIL("silver"),
    ROSE_FOIL("rose"),
    DIGITAL_EMBOSSING("clear");

    private final String mValue;

    RefinementType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * @param value a value as {@link #getValue()} gives it, or a constant's name; case is ignored
     * @return the refinement, {@link #NONE} for null or an unknown value
     */
    public static RefinementType fromString(String value) {
        if (value != null) {
            for (RefinementType t : values()) {
                if (t.mValue.equalsIgnoreCase(value) || t.name().equalsIgnoreCase(value)) {
                    return t;
                }
            }
        }
        return NONE;
    }
}
