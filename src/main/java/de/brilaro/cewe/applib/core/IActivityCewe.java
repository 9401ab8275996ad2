package de.brilaro.cewe.applib.core;

/**
 * The main activity of an app built on the app library.
 */
public interface IActivityCewe {

    /** @return the prefix of the crash reports sent from this activity */
    String getPrefixForCrashReporter();
}
