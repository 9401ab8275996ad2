package de.brilaro.android.core.app2;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

import std.concurrent.Exec;
import std.concurrent.Executor;
import std.services.ServiceContainer;
import std.services.ServiceDSL;
import std.services.services.ServiceCrashDataCollector;

/**
 * The base of the app's application class. It owns the service container of the app: the
 * application and every activity ({@link WDYActivity}) declare their services into it. It offers
 * the background executor and the crash data collector, and records every uncaught exception in
 * the collector before the default handling ends the process.
 */
public class WDYApplication extends Application implements ServiceContainer.Host {

    /**
     * True when the app is built debuggable; set when the application is created.
     */
    public static boolean DEBUG = false;

    private final ServiceContainer mServiceContainer = new ServiceContainer();
    private ServiceCrashDataCollector mCrashDataCollector;

    /**
     * @return the application of the context
     */
    public static WDYApplication getInstance(Context context) {
        return (WDYApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        mCrashDataCollector = new ServiceCrashDataCollector(new File(getFilesDir(), "crashes"));
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                mCrashDataCollector.notifyCrash(thread, throwable);
            } catch (Throwable ignored) {
                // the crash is handled by the previous handler all the same
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });

        mServiceContainer.declare(new ServiceDSL.Module() {
            ServiceDSL.export<Executor> executor = Exec::inBackground;
            ServiceDSL.export<ServiceCrashDataCollector> crashDataCollector = () -> mCrashDataCollector;
        });
    }

    @Override
    public ServiceContainer getServiceContainer() {
        return mServiceContainer;
    }
}
