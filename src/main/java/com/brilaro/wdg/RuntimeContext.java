package com.brilaro.wdg;

import java.io.File;
import java.util.List;

/**
 * The platform the graphics run on: its directories and screens. On Android the instance is the
 * AndroidRuntimeContext, which must be initialised with the application before use.
 */
public abstract class RuntimeContext {

    public enum VM {
        ANDROID, JVM
    }

    /**
     * A display: its index, density (pixels per density-independent pixel) and size.
     */
    public static class Screen {
        private final int mIndex;
        private final float mDensity;
        private final Scalar<Scalar.UnitLength> mWidth;
        private final Scalar<Scalar.UnitLength> mHeight;
        private final boolean mVirtual;

        public Screen(int index, float density, Scalar<Scalar.UnitLength> width, Scalar<Scalar.UnitLength> height,
                      boolean virtual) {
            mIndex = index;
            mDensity = density;
            mWidth = width;
            mHeight = height;
            mVirtual = virtual;
        }

        public int getIndex() {
            return mIndex;
        }

        public float getDensity() {
            return mDensity;
        }

        public Scalar<Scalar.UnitLength> getWidth() {
            return mWidth;
        }

        public Scalar<Scalar.UnitLength> getHeight() {
            return mHeight;
        }

        public boolean isVirtual() {
            return mVirtual;
        }
    }

    private static final String ANDROID_CONTEXT = "de.brilaro.wdg.android.AndroidRuntimeContext";
    private static RuntimeContext sInstance;

    /**
     * The one context, created on first use: the AndroidRuntimeContext wherever the Android
     * classes are there (on a device and under a host such as Robolectric).
     */
    public static synchronized RuntimeContext getInstance() {
        if (sInstance == null) {
            try {
                sInstance = (RuntimeContext) Class.forName(ANDROID_CONTEXT).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new IllegalStateException("no runtime context for this platform", e);
            }
        }
        return sInstance;
    }

    /**
     * ANDROID on the Android runtime (ART or Dalvik), JVM on any other Java VM.
     */
    public static VM getVirtualMachine() {
        String vm = System.getProperty("java.vm.name", "");
        String vendor = System.getProperty("java.vendor", "");
        if (vm.contains("Dalvik") || vendor.contains("Android")) {
            return VM.ANDROID;
        }
        return VM.JVM;
    }

    public abstract File getPrivateDirectory();

    public abstract File getCacheDirectory();

    public abstract List<Screen> getScreens();
}
