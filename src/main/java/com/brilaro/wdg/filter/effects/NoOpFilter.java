/*
 * Filter that only holds an id: running it leaves the bitmap untouched and logs a warning naming
 * that id. The no-argument constructor uses "none", the same value the settings declare as their
 * filter id, and every pixel format is accepted.
 */
package com.brilaro.wdg.filter.effects;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.Template;

import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;

import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

/**
 * This implementation offers a filter with no functionality only a appropriate id
 */
public class NoOpFilter implements ImageFilter<NoOpFilter.SettingsNoOp> {



    private final String id;

    /**
     * The given id is what getId returns and what the warning logs, while the template's filterId
     * default stays "none".
     */
    public NoOpFilter(String id) {
        this.id = id;
    }

    public interface SettingsNoOp extends FilterSettings {

        @Override
        @DefineString("none")
        PropertyRead<String> filterId();
    }

    public NoOpFilter() {
        this.id = "none";
    }

    @Override
    public void run(FilterContext context, IBitmap source) {
        // A logger is looked up on each call, and the warning repeats on every run.
        LoggerFactory.getLogger(NoOpFilter.class).warn("stub-filter for {}", id);
    }

    @Override
    public List<Template<SettingsNoOp>> getTemplates() {
        return Template.create(SettingsNoOp.class);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Set<PixelFormat> getSupportedFormats() {
        return PixelFormat.ALL;
    }

    @Override
    public int getVersion() {
        return 1;
    }


}
