package de.brilaro.cewe.prints.model;

import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineInt;
import de.brilaro.property.Property;

/**
 * The settings chosen last in a prints project; photos added later get them.
 */
public interface LastUsedSettings {

    /** The article id of the format, as text; null while none was chosen. */
    Property<String> defaultArticleId();

    @DefineEnum("CLASSIC")
    Property<PrintAspectRatio> defaultAspectRatio();

    @DefineInt(value = 1, min = 1)
    Property<Integer> defaultQuantity();
}
