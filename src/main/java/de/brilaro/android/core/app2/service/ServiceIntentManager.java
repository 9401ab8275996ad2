package de.brilaro.android.core.app2.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import de.brilaro.android.core.concurrent.main;

import std.Procedure;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Task;

/**
 * The intents of an activity: starts activities for a result, and hands the intents the activity
 * receives (the one it was started with, and every new one) to registered handlers.
 */
public class ServiceIntentManager {

    /**
     * Request codes of this service; they stay clear of the codes other parts of the app use.
     */
    private static final AtomicInteger sNextRequestCode = new AtomicInteger(0x5200);

    private final ServiceActivityEvents<?> mEvents;
    private final Map<Integer, Task.SettableTask<Intent>> mPending = new ConcurrentHashMap<>();
    private final List<Procedure<Intent>> mHandlers = new CopyOnWriteArrayList<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ServiceIntentManager(ServiceActivityEvents<?> events) {
        mEvents = events;
        ((ServiceActivityEvents) events).register(new ServiceActivityEvents.AbsActivityEventCallback() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                final Task.SettableTask<Intent> task = mPending.remove(requestCode);
                if (task == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    task.set(Result.ok(data));
                } else {
                    task.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Ignored, "activity ended with result " + resultCode)));
                }
            }

            @Override
            public void onActivityNewIntent(Activity activity, Intent intent) {
                dispatch(intent);
            }

            @Override
            public void onActivityDestroy(Activity activity) {
                for (Task.SettableTask<Intent> task : mPending.values()) {
                    task.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, "activity destroyed")));
                }
                mPending.clear();
            }
        });
    }

    public Activity getActivity() {
        return mEvents.getActivity();
    }

    /**
     * Starts an activity and ends with the data it returns with RESULT_OK; any other result ends
     * the task with an Ignored error, a failed start with a Failed one.
     */
    public Task<Intent> startActivityForResult(Intent intent) {
        final Task.SettableTask<Intent> task = Task.SettableTask.create();
        final int requestCode = sNextRequestCode.getAndIncrement() & 0xFFFF;
        mPending.put(requestCode, task);
        main.run(() -> {
            try {
                getActivity().startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException | SecurityException e) {
                mPending.remove(requestCode);
                task.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e)));
            }
        });
        return task;
    }

    /**
     * Registers a handler of received intents; it gets the intent the activity was started with
     * posted on the main thread (after its caller has set up what takes the intent), and every new
     * intent later.
     */
    public void registerIntentHandler(Procedure<Intent> handler) {
        mHandlers.add(handler);
        main.runLater(() -> {
            final Intent start = getActivity().getIntent();
            if (start != null) {
                handler.apply(start);
            }
        });
    }

    public void unregisterIntentHandler(Procedure<Intent> handler) {
        mHandlers.remove(handler);
    }

    private void dispatch(Intent intent) {
        if (intent == null) {
            return;
        }
        for (Procedure<Intent> handler : mHandlers) {
            handler.apply(intent);
        }
    }
}
