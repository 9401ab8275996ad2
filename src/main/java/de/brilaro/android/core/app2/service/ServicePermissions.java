package de.brilaro.android.core.app2.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import de.brilaro.android.core.R;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;

import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * Asks the user for the runtime permissions of features. A request answers at once when the
 * permission is granted already; else the system asks the user, and the task ends when the
 * activity gets the answer. A refused feature ends the task with a Failed error and, if wanted,
 * shows a dialog that leads to the app's settings.
 *
 * @param <A> the type of the activity
 */
public class ServicePermissions<A extends Activity> {

    /**
     * The features that need a permission.
     */
    public enum Feature {
        AccessFineLocation(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_id_location),
        /**
         * Reading and writing the photos on the device's storage.
         */
        WriteExternalStorage(Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : Build.VERSION.SDK_INT >= 29 ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_id_external_storage),
        ReadContacts(Manifest.permission.READ_CONTACTS, R.string.permission_id_contacts);

        private final String mPermissionId;
        private final int mNameResId;

        Feature(String permissionId, int nameResId) {
            mPermissionId = permissionId;
            mNameResId = nameResId;
        }

        /**
         * @return the Android permission the feature needs
         */
        public String getPermissionId() {
            return mPermissionId;
        }
    }

    /**
     * Proof that the storage permission is granted.
     */
    public static final class FeatureWriteExternalStorage {
        private final Feature mFeature;

        FeatureWriteExternalStorage(Feature feature) {
            mFeature = feature;
        }

        public Feature getFeature() {
            return mFeature;
        }
    }

    /**
     * Explains to the user why a feature is needed, before the system asks for it.
     */
    public interface ShowRationaleForFeature {
        /**
         * @param stop to be set once the user has read the explanation; the request waits for it
         * @return true when an explanation is shown, false to ask at once
         */
        boolean show(Feature feature, Task.SettableTask<None> stop);
    }

    /**
     * Request codes of this service; they stay clear of the codes other parts of the app use.
     */
    private static final AtomicInteger sNextRequestCode = new AtomicInteger(0x5100);

    private final ServiceActivityEvents<A> mEvents;
    private final Map<Integer, Pending> mPending = new ConcurrentHashMap<>();
    private volatile boolean mShowDialogOnFails;

    private static final class Pending {
        final Feature mFeature;
        final boolean mShowDialogOnFail;
        final Task.SettableTask<Feature> mTask;

        Pending(Feature feature, boolean showDialogOnFail, Task.SettableTask<Feature> task) {
            mFeature = feature;
            mShowDialogOnFail = showDialogOnFail;
            mTask = task;
        }
    }

    public ServicePermissions(ServiceActivityEvents<A> events) {
        mEvents = events;
        events.register(new ServiceActivityEvents.AbsActivityEventCallback<A>() {
            @Override
            public void onRequestPermissionsResult(A activity, int requestCode, String[] permissions, int[] grantResults) {
                onResult(requestCode, grantResults);
            }

            @Override
            public void onActivityDestroy(A activity) {
                for (Pending p : mPending.values()) {
                    p.mTask.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, "activity destroyed")));
                }
                mPending.clear();
            }
        });
    }

    public A getActivity() {
        return mEvents.getActivity();
    }

    /**
     * Whether a refused feature shows a dialog that leads to the app's settings.
     */
    public void setShowDialogOnFails(boolean showDialogOnFails) {
        mShowDialogOnFails = showDialogOnFails;
    }

    public boolean isGranted(Feature feature) {
        return ContextCompat.checkSelfPermission(getActivity(), feature.getPermissionId()) == PackageManager.PERMISSION_GRANTED;
    }

    public Task<Feature> request(Feature feature) {
        return request(feature, null, mShowDialogOnFails);
    }

    /**
     * @param rationale        explains the feature first, when the system advises to; may be null
     * @param showDialogOnFail whether a refusal shows the dialog leading to the settings
     */
    public Task<Feature> request(Feature feature, ShowRationaleForFeature rationale, boolean showDialogOnFail) {
        if (isGranted(feature)) {
            return Task.create(Result.ok(feature));
        }
        final Task.SettableTask<Feature> task = Task.SettableTask.create();
        final int requestCode = sNextRequestCode.getAndIncrement() & 0xFFFF;
        mPending.put(requestCode, new Pending(feature, showDialogOnFail, task));
        main.run(() -> {
            final A activity = getActivity();
            if (rationale != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, feature.getPermissionId())) {
                final Task.SettableTask<None> stop = Task.SettableTask.create();
                if (rationale.show(feature, stop)) {
                    stop.whenDone(Exec.inMain(), r -> {
                        ActivityCompat.requestPermissions(activity, new String[]{feature.getPermissionId()}, requestCode);
                        return Result.none();
                    });
                    return;
                }
            }
            ActivityCompat.requestPermissions(activity, new String[]{feature.getPermissionId()}, requestCode);
        });
        return task;
    }

    /**
     * Asks for the storage of the device's photos.
     */
    public Task<FeatureWriteExternalStorage> requestFeatureWriteExternal() {
        return request(Feature.WriteExternalStorage).whenDone(Exec.inBackground(), r -> {
            if (r.isOk()) {
                return Result.ok(new FeatureWriteExternalStorage(r.get()));
            }
            return Result.err(r.getErr());
        });
    }

    private void onResult(int requestCode, int[] grantResults) {
        final Pending pending = mPending.remove(requestCode);
        if (pending == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            pending.mTask.set(Result.ok(pending.mFeature));
            return;
        }
        if (pending.mShowDialogOnFail) {
            showDenied(pending.mFeature, () -> pending.mTask.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "permission denied: " + pending.mFeature.getPermissionId()))));
        } else {
            pending.mTask.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "permission denied: " + pending.mFeature.getPermissionId())));
        }
    }

    /**
     * Tells the user that a permission was refused, offering the app's settings; then runs the
     * given job.
     */
    private void showDenied(Feature feature, Runnable then) {
        final A activity = getActivity();
        Dlg.buildMessage(activity)
                .setTitle(R.string.say_error)
                .setMessage(activity.getString(R.string.permission_denied_dialog_text, activity.getString(feature.mNameResId)))
                .setCancelable(false)
                .addButton(R.string.button_opensettings, dialog -> {
                    dialog.dismiss();
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                })
                .addButtonClose(Dialog::dismiss)
                .setOnDismissListener((dialog, cancelled) -> then.run())
                .create()
                .show();
    }
}
