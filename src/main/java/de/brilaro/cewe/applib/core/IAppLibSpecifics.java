package de.brilaro.cewe.applib.core;

/**
 * What the app library needs to know of the app it runs in.
 */
public interface IAppLibSpecifics {

    /** @return the app's version name */
    String getVersionName();

    /** @return the version name the app reports to the services (IApplicationCewe.getCEWEVersionName) */
    String getCEWEVersionName();

    /** @return the app's package name */
    String getPackageName();

    /** @return the name of the folder the app keeps the user's projects in */
    String getProjectsFolder();
}
