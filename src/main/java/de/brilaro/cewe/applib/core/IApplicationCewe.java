package de.brilaro.cewe.applib.core;

/**
 * What an app built on the app library tells about its build.
 */
public interface IApplicationCewe {

    /** @return the version name of the app, as shown to the user and sent to the services */
    String getCEWEVersionName();

    /** @return the string resource of the app's name */
    int getAppNameResource();

    /** @return the app store the build is made for, e.g. "google" */
    String getBuildAppstore();

    /** @return the build flavor */
    String getBuildFlavor();

    /** @return the package name of the build */
    String getBuildPackageName();
}
