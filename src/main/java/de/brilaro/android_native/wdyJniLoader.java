/*
 * STAND-IN for the app's native JNI support library, which is not rebuilt here. The native I/O
 * binding and image decoder it served are done in Java by wdyIoLoader and wdyImageDecoderLoader;
 * loading them keeps the native libraries' rule that nothing may be called before it is loaded.
 */
package de.brilaro.android_native;

/**
 * Loads the JNI support layer the other native parts stand on.
 */
public final class wdyJniLoader {
    private static volatile boolean sLoaded;

    private wdyJniLoader() {
    }

    public static synchronized void load() {
        sLoaded = true;
    }

    /**
     * Fails as an unloaded native library would.
     */
    static void check(String part) {
        if (!sLoaded) {
            throw new UnsatisfiedLinkError(part + " used before the JNI layer was loaded");
        }
    }
}
