package com.brilaro.wdg.filter;

import de.brilaro.property.DefineBoolean;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

/**
 * The settings of one filter run, made by {@link de.brilaro.property.Properties}: the id of the
 * filter they belong to (each filter's settings type gives it as default) and whether it runs.
 */
public interface FilterSettings {
    /**
     * The id of the {@link ImageFilter} these settings are for.
     */
    PropertyRead<String> filterId();

    /**
     * False skips the filter; on by default.
     */
    @DefineBoolean(true)
    PropertyWrite<Boolean> enabled();
}
