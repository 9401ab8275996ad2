package com.brilaro.wdg.filter;

import de.brilaro.property.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named preset of filter settings: a settings type whose property defaults make the preset.
 */
public final class Template<S> {
    private final String mName;
    private final Class<S> mSettingsType;

    private Template(String name, Class<S> settingsType) {
        mName = name;
        mSettingsType = settingsType;
    }

    public String getName() {
        return mName;
    }

    public Class<S> getSettingsType() {
        return mSettingsType;
    }

    /**
     * New settings holding the preset's defaults.
     */
    public S createSettings() {
        return Properties.create(mSettingsType);
    }

    /**
     * The single template "default" of a settings type.
     */
    public static <S> List<Template<S>> create(Class<S> settingsType) {
        return Collections.singletonList(new Template<>("default", settingsType));
    }

    public static <S> TemplateBuilder<S> create() {
        return new TemplateBuilder<>();
    }

    /**
     * Collects templates in order.
     */
    public static final class TemplateBuilder<S> {
        private final List<Template<S>> mTemplates = new ArrayList<>();

        public TemplateBuilder<S> add(String name, Class<S> settingsType) {
            mTemplates.add(new Template<>(name, settingsType));
            return this;
        }

        public List<Template<S>> build() {
            return Collections.unmodifiableList(new ArrayList<>(mTemplates));
        }
    }

    @Override
    public String toString() {
        return "Template{" + mName + ", " + mSettingsType.getSimpleName() + "}";
    }
}
