package de.brilaro.athentech.perfectlyclear;

import com.brilaro.wdg.filter.FilterSettings;

import de.brilaro.property.DefineBoolean;
import de.brilaro.property.DefineEnum;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineInt;
import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

/**
 * The settings of {@link PerfectlyClearPro} for an everyday photo: automatic exposure, tint
 * removal, some vibrancy, contrast and sharpening. The other templates extend this one and change
 * single groups of it.
 */
public interface SettingsPerfectlyClearDefault extends FilterSettings {

    /** A mode with the number the engine takes for it. */
    interface EngineValue {
        int getValue();
    }

    enum Aggressiveness implements EngineValue {
        LOW(0), MEDIUM(1), HIGH(2);

        private final int mValue;

        Aggressiveness(int value) {
            mValue = value;
        }

        @Override
        public int getValue() {
            return mValue;
        }
    }

    enum Mode implements EngineValue {
        STANDARD(0), STRONG(1);

        private final int mValue;

        Mode(int value) {
            mValue = value;
        }

        @Override
        public int getValue() {
            return mValue;
        }
    }

    enum BiasMode implements EngineValue {
        NONE(0), BRIGHTER(1), DARKER(2);

        private final int mValue;

        BiasMode(int value) {
            mValue = value;
        }

        @Override
        public int getValue() {
            return mValue;
        }
    }

    /** Exposure: off means the engine picks the strength, up to maxAutoExposure. */
    interface Exposure {
        @DefineBoolean(false)
        PropertyWrite<Boolean> enabled();

        @DefineInt(value = 0, min = 0, max = 100)
        PropertyWrite<Integer> value();

        @DefineEnum("MEDIUM")
        PropertyWrite<Aggressiveness> aggressiveMode();

        @DefineInt(value = 60, min = 0, max = 100)
        PropertyWrite<Integer> maxAutoExposure();
    }

    /** Colour cast removal, value 0..1. */
    interface Tint {
        @DefineBoolean(true)
        PropertyWrite<Boolean> enabled();

        @DefineEnum("STANDARD")
        PropertyWrite<Mode> mode();

        @DefineFloat(value = 1f, min = 0f, max = 1f)
        PropertyWrite<Float> value();
    }

    /** Saturation of weak colours, value 0..100. */
    interface Vibrancy {
        @DefineBoolean(true)
        PropertyWrite<Boolean> enabled();

        @DefineInt(value = 25, min = 0, max = 100)
        PropertyWrite<Integer> value();
    }

    /** Contrast stretch (0..100) and black point (0..100). */
    interface Contrast {
        @DefineBoolean(true)
        PropertyWrite<Boolean> enabled();

        @DefineEnum("STANDARD")
        PropertyWrite<Mode> mode();

        @DefineFloat(value = 25f, min = 0f, max = 100f)
        PropertyWrite<Float> value();

        @DefineInt(value = 10, min = 0, max = 100)
        PropertyWrite<Integer> blackEnhance();

        @DefineEnum("NONE")
        PropertyWrite<BiasMode> biasMode();

        @DefineFloat(value = 1f, min = 0f, max = 1f)
        PropertyWrite<Float> biasScale();
    }

    /** Sharpening, value 0..1. */
    interface Sharpen {
        @DefineBoolean(true)
        PropertyWrite<Boolean> enabled();

        @DefineFloat(value = 0.3f, min = 0f, max = 1f)
        PropertyWrite<Float> value();
    }

    /** Skin tone correction. */
    interface SkinTone {
        @DefineBoolean(false)
        PropertyWrite<Boolean> enabled();

        @DefineInt(value = 1, min = 0, max = 2)
        PropertyWrite<Integer> version();

        @DefineFloat(value = 0f, min = 0f, max = 1f)
        PropertyWrite<Float> value();
    }

    /** Digital colour fidelity. */
    interface Dcf {
        @DefineBoolean(false)
        PropertyWrite<Boolean> enabled();

        @DefineEnum("STANDARD")
        PropertyWrite<Mode> mode();
    }

    @Override
    @DefineString("PerfectlyClearPro")
    PropertyRead<String> filterId();

    /**
     * The alias of the key-value session that caches measurements, or null for none.
     */
    PropertyWrite<String> cacheAlias();

    PropertyWrite<Exposure> exposure();

    PropertyWrite<Tint> tint();

    PropertyWrite<Vibrancy> vibrancy();

    PropertyWrite<Contrast> contrast();

    PropertyWrite<Sharpen> sharpen();

    PropertyWrite<SkinTone> skinTone();

    PropertyWrite<Dcf> dcf();

    @DefineBoolean(false)
    PropertyWrite<Boolean> lightDiffusion();
}
