/*
 * Ties each activity into the app-wide service container. onCreate builds the events service and
 * UI properties and declares a module that exports them. Each later life cycle callback calls
 * super first and then forwards the event, and onDestroy tells the callbacks before it withdraws
 * the module. The events field is null until onCreate, so no dispatch may come before it.
 */
package de.brilaro.android.core.app2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.ui.UIProperties;

import std.services.ServiceContainer;
import std.services.ServiceDSL;

/**
 * The base of the app's activities. While it lives, it offers itself (as Activity), its
 * {@link ServiceActivityEvents} and the {@link UIProperties} of its screen as services of the
 * application's container, and hands its life cycle events to the events service.
 */
public class WDYActivity extends AppCompatActivity implements ServiceContainer.Host {

    /**
     * Set in onCreate; every dispatch below dereferences it without a check.
     */
    private ServiceActivityEvents<WDYActivity> mActivityEvents;
    /**
     * Kept so onDestroy can withdraw exactly these exports; null once they are withdrawn.
     */
    private ServiceContainer.DeclaredModule mActivityModule;

    /**
     * The container of the application, which the activity's services are declared into.
     */
    @Override
    public ServiceContainer getServiceContainer() {
        // Looked up through the context on each call rather than cached.
        return WDYApplication.getInstance(this).getServiceContainer();
    }

    public ServiceActivityEvents<WDYActivity> getActivityEvents() {
        return mActivityEvents;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityEvents = new ServiceActivityEvents<>(this);
        final UIProperties uiProperties = new UIProperties(this);
        // The exports are lambdas, so a lookup reads the activity and its fields at the time of
        // the lookup, not at declaration.
        mActivityModule = getServiceContainer().declare(new ServiceDSL.Module() {
            ServiceDSL.export<Activity> activity = () -> WDYActivity.this;
            ServiceDSL.export<ServiceActivityEvents> events = () -> mActivityEvents;
            ServiceDSL.export<UIProperties> properties = () -> uiProperties;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityEvents.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityEvents.dispatchPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mActivityEvents.dispatchNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mActivityEvents.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mActivityEvents.dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new resources go to UIProperties before the callbacks are told, so a callback
        // already sees them.
        UIProperties.update(getResources());
        mActivityEvents.dispatchConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Callbacks get the back key first; the default handling runs only when none of them
        // claims it.
        if (!mActivityEvents.dispatchBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The callbacks hear of the end while the module is still declared, so they can still look
        // up its services; dispatchDestroy then clears them.
        mActivityEvents.dispatchDestroy();
        // Nulling after removal means a repeated call removes nothing twice.
        if (mActivityModule != null) {
            mActivityModule.remove();
            mActivityModule = null;
        }
        super.onDestroy();
    }
}
