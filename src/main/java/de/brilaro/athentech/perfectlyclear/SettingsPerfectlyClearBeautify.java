/*
 * Makes the portrait template by overriding four settings of SettingsPerfectlyClearDefault. Three
 * of them take objects built by the nested factories that DefineObject names, and light diffusion
 * gets a boolean default; every other setting is inherited unchanged.
 */
package de.brilaro.athentech.perfectlyclear;

import de.brilaro.property.DefineBoolean;
import de.brilaro.property.DefineObject;
import de.brilaro.property.Factory;
import de.brilaro.property.Properties;
import de.brilaro.property.PropertyWrite;

/**
 * For portraits: skin tone correction and soft light, more vibrancy, no sharpening.
 */
public interface SettingsPerfectlyClearBeautify extends SettingsPerfectlyClearDefault {

    final class OnSkinTone implements Factory {
        @Override
        public Object createObject() {
            SkinTone s = Properties.create(SkinTone.class);
            // Only enabled and value are set here; version is not touched, so it stays as
            // Properties.create makes it.
            s.enabled().set(true);
            s.value().set(0.5f);
            return s;
        }
    }

    final class NoSharpen implements Factory {
        @Override
        public Object createObject() {
            Sharpen s = Properties.create(Sharpen.class);
            // Only sharpening is switched off; the strength value stays as it was created.
            s.enabled().set(false);
            return s;
        }
    }

    final class HighVibrancy implements Factory {
        @Override
        public Object createObject() {
            Vibrancy v = Properties.create(Vibrancy.class);
            // 40 replaces the 25 that SettingsPerfectlyClearDefault declares for vibrancy.
            v.value().set(40);
            return v;
        }
    }

    @Override
    @DefineObject(factory = OnSkinTone.class)
    PropertyWrite<SkinTone> skinTone();

    @Override
    @DefineObject(factory = NoSharpen.class)
    PropertyWrite<Sharpen> sharpen();

    @Override
    @DefineObject(factory = HighVibrancy.class)
    PropertyWrite<Vibrancy> vibrancy();

    @Override
    @DefineBoolean(true)
    PropertyWrite<Boolean> lightDiffusion();
}
