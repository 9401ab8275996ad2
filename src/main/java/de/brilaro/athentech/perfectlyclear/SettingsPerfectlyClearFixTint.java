/*
 * Makes the colour-cast template by overriding three getters of SettingsPerfectlyClearDefault with
 * DefineObject. Each getter names a nested factory that builds its group and changes a single
 * field; all other settings are inherited.
 */
package de.brilaro.athentech.perfectlyclear;

import de.brilaro.property.DefineObject;
import de.brilaro.property.Factory;
import de.brilaro.property.Properties;
import de.brilaro.property.PropertyWrite;

/**
 * For photos with a colour cast: strong cast removal and colour fidelity, less vibrancy so the
 * corrected colours stay natural.
 */
public interface SettingsPerfectlyClearFixTint extends SettingsPerfectlyClearDefault {

    final class StrongTint implements Factory {
        @Override
        public Object createObject() {
            Tint t = Properties.create(Tint.class);
            // Only the mode changes; enabled and value stay as Properties.create makes them.
            t.mode().set(Mode.STRONG);
            return t;
        }
    }

    final class OnDcf implements Factory {
        @Override
        public Object createObject() {
            Dcf d = Properties.create(Dcf.class);
            d.enabled().set(true);
            return d;
        }
    }

    final class LowVibrancy implements Factory {
        @Override
        public Object createObject() {
            Vibrancy v = Properties.create(Vibrancy.class);
            // 10 is lower than the 25 that SettingsPerfectlyClearDefault declares for vibrancy.
            v.value().set(10);
            return v;
        }
    }

    @Override
    @DefineObject(factory = StrongTint.class)
    PropertyWrite<Tint> tint();

    @Override
    @DefineObject(factory = OnDcf.class)
    PropertyWrite<Dcf> dcf();

    @Override
    @DefineObject(factory = LowVibrancy.class)
    PropertyWrite<Vibrancy> vibrancy();
}
