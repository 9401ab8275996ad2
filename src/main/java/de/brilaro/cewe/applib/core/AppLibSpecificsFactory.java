package de.brilaro.cewe.applib.core;

/**
 * Holds the specifics of the running app; the application sets them when it is created.
 */
public final class AppLibSpecificsFactory {

    private static volatile IAppLibSpecifics sAppSpecifics;

    private AppLibSpecificsFactory() {
    }

    public static void setAppSpecifics(IAppLibSpecifics appSpecifics) {
        sAppSpecifics = appSpecifics;
    }

    /**
     * @throws IllegalStateException before the application set them
     */
    public static IAppLibSpecifics getAppSpecifics() {
        final IAppLibSpecifics specifics = sAppSpecifics;
        if (specifics == null) {
            throw new IllegalStateException("the app's specifics are not set yet");
        }
        return specifics;
    }
}
