/*
 * The intent is cloned and readdressed on a forked task, and the service is started through
 * main.run. finish() is called at once after forking, without waiting for that work.
 */
package de.brilaro.cewe.applib.core;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.core.concurrent.Forked;

/**
 * Forwards the launching intent as a service start within this package and finishes immediately.
 */
public class ServiceDelegatorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        Forked.fork(() -> {
            Intent forward = (Intent) intent.clone();
            // The launching intent's component names this activity, so it is cleared and
            // resolution is limited to this package by action and data.
            forward.setComponent(null);
            forward.setPackage(getPackageName());
            main.run(() -> {
                startService(forward);
            });
        });
        finish();
    }
}
