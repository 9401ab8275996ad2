package de.brilaro.athentech.perfectlyclear;

import de.brilaro.property.DefineObject;
import de.brilaro.property.Factory;
import de.brilaro.property.Properties;
import de.brilaro.property.PropertyWrite;

/**
 * For dark photos: the engine may lift exposure fully and aggressively, and the black point is
 * left alone so shadows keep their detail.
 */
public interface SettingsPerfectlyClearFixDark extends SettingsPerfectlyClearDefault {

    final class DarkExposure implements Factory {
        @Override
        public Object createObject() {
            Exposure e = Properties.create(Exposure.class);
            e.aggressiveMode().set(Aggressiveness.HIGH);
            e.maxAutoExposure().set(100);
            return e;
        }
    }

    final class DarkContrast implements Factory {
        @Override
        public Object createObject() {
            Contrast c = Properties.create(Contrast.class);
            c.blackEnhance().set(0);
            c.biasMode().set(BiasMode.BRIGHTER);
            return c;
        }
    }

    @Override
    @DefineObject(factory = DarkExposure.class)
    PropertyWrite<Exposure> exposure();

    @Override
    @DefineObject(factory = DarkContrast.class)
    PropertyWrite<Contrast> contrast();
}
