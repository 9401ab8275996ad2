package de.brilaro.android.core.app2.service;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import de.brilaro.android.core.ui.lifecycle.UIController;
import de.brilaro.core.concurrent.FutureManager;

/**
 * A {@link UIController} that follows its activity through the activity's
 * {@link ServiceActivityEvents}: the back key goes to the current state, a new configuration
 * re-lays out the states.
 *
 * @param <CustomActivity> the type of the activity
 */
public class ServiceActivityUIController<CustomActivity extends AppCompatActivity> extends UIController<CustomActivity> {

    private final ServiceActivityEvents<CustomActivity> mEvents;

    /**
     * Must be called on the main thread.
     */
    public ServiceActivityUIController(ServiceActivityEvents<CustomActivity> events, FutureManager futureManager) {
        super(events.getActivity(), futureManager);
        mEvents = events;
        events.register(new ServiceActivityEvents.AbsActivityEventCallback<CustomActivity>() {
            @Override
            public boolean onActivityBackPressed(CustomActivity activity) {
                return dispatchBackButtonClick();
            }

            @Override
            public void onActivityConfigurationChanged(CustomActivity activity, Configuration newConfig) {
                getViewGroup().requestLayout();
            }
        });
    }

    public ServiceActivityEvents<CustomActivity> getActivityEvents() {
        return mEvents;
    }
}
