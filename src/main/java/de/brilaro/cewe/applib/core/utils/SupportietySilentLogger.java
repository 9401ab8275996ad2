/*
 * Reports a throwable to the support ticket service on a new background thread named
 * supportiety-silent. It reads the app's package name and version, creates a ticket through
 * Supportiety.createDefault, then appends the stack trace as a UTF-8 blob named throwable.txt.
 * Lookup, network and protocol failures are only logged as warnings, so the caller returns at once
 * and never sees them.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.slf4j.LoggerFactory;

/**
 * Reports a failure that the user is not bothered with: a ticket with the failure's stack trace
 * is sent to the support ticket service in the background.
 */
public final class SupportietySilentLogger {

    private SupportietySilentLogger() {
    }

    public static void logSilently(Throwable throwable, Context context) {
        // Only the application context is captured by the thread, not the context passed in.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            try {
                final String packageName = app.getPackageName();
                final android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(packageName, 0);
                // The package name goes out as the X-App-Id header and "silent" as X-Api-Secret.
                final Supportiety supportiety = Supportiety.createDefault(packageName, "silent");
                final Supportiety.Ticket ticket = supportiety.createTicket(
                        new Supportiety.ApplicationDetails(packageName, info.versionName, info.versionCode));
                final StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                supportiety.appendBlob(ticket, "throwable.txt",
                        new ByteArrayInputStream(trace.toString().getBytes(StandardCharsets.UTF_8)));
            } catch (PackageManager.NameNotFoundException | java.io.IOException | Supportiety.ProtocolException e) {
                LoggerFactory.getLogger(SupportietySilentLogger.class).warn("failure not reported", e);
            }
        }, "supportiety-silent").start();
    }
}
