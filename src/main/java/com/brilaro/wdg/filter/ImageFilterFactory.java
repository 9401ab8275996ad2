package com.brilaro.wdg.filter;

import de.brilaro.property.Properties;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * Knows the filters by id and makes new instances of them. An unknown id gives a filter that
 * leaves the bitmap unchanged (and logs a warning when it runs).
 */
public final class ImageFilterFactory {
    /**
     * Filter id to implementing class, by name: the filters live in the backend packages.
     */
    private static final Map<String, String> sFilters = new LinkedHashMap<>();

    static {
        sFilters.put("none", "com.brilaro.wdg.filter.effects.NoOpFilter");
        sFilters.put("filmstrip", "com.brilaro.wdg.filter.effects.FilmStrip");
        sFilters.put("sepiaacv", "de.brilaro.wdg.android.SepiaACV");
        sFilters.put("PerfectlyClearPro", "de.brilaro.athentech.perfectlyclear.PerfectlyClearPro");
    }

    private ImageFilterFactory() {
    }

    public static Set<String> getFilterIds() {
        return Collections.unmodifiableSet(sFilters.keySet());
    }

    /**
     * A new instance of the filter of that id.
     */
    @SuppressWarnings("unchecked")
    public static ImageFilter<FilterSettings> create(String id) {
        String type = sFilters.get(id);
        if (type != null) {
            try {
                return (ImageFilter<FilterSettings>) Class.forName(type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                LoggerFactory.getLogger(ImageFilterFactory.class).warn("filter {} is not available", id, e);
            }
        }
        return (ImageFilter<FilterSettings>) (ImageFilter<?>) new com.brilaro.wdg.filter.effects.NoOpFilter(id);
    }

    /**
     * New settings of that type with its defaults, to be changed and then run.
     */
    public static <S extends FilterSettings> S modifiableTemplate(Class<S> settingsType) {
        return Properties.create(settingsType);
    }
}
