package de.brilaro.android.core.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Puts objects into bundles and takes them out again, e.g. for saving and restoring instance
 * state. An object travels as Parcelable when it is one, else as Serializable.
 */
public final class UtilBundle {

    private UtilBundle() {
    }

    /**
     * Puts the value under the key into the bundle.
     *
     * @param bundle the bundle to fill, a new one when null
     * @return the filled bundle
     * @throws IllegalArgumentException if the value is neither Parcelable nor Serializable
     */
    public static Bundle marshallInto(Bundle bundle, String key, Object value) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (value == null) {
            bundle.remove(key);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("cannot put " + value.getClass().getName() + " into a bundle");
        }
        return bundle;
    }

    /**
     * @return the value under the key, or null when the bundle is null or holds none
     */
    @SuppressWarnings("deprecation")
    public static <T> T unmarshallFrom(Bundle bundle, String key, Class<T> type) {
        if (bundle == null) {
            return null;
        }
        if (type.getClassLoader() != null) {
            bundle.setClassLoader(type.getClassLoader());
        }
        final Object value = bundle.get(key);
        if (value == null) {
            return null;
        }
        return type.cast(value);
    }

    /**
     * The key under which a {@link BundleBuilder} keeps a saved state that is no bundle.
     */
    public static final String KEY_SUPER = "super";

    /**
     * Builds a bundle on top of a saved state: a bundle is continued, any other state is kept
     * under {@link #KEY_SUPER}.
     */
    public static class BundleBuilder {
        private final Bundle mBundle;

        public BundleBuilder(Parcelable superState) {
            if (superState instanceof Bundle) {
                mBundle = (Bundle) superState;
            } else {
                mBundle = new Bundle();
                if (superState != null) {
                    mBundle.putParcelable(KEY_SUPER, superState);
                }
            }
        }

        public BundleBuilder putParcelable(String key, Parcelable value) {
            mBundle.putParcelable(key, value);
            return this;
        }

        public BundleBuilder putString(String key, String value) {
            mBundle.putString(key, value);
            return this;
        }

        public BundleBuilder putInt(String key, int value) {
            mBundle.putInt(key, value);
            return this;
        }

        public Bundle getBundle() {
            return mBundle;
        }
    }
}
