package de.brilaro.android.core.app2.intent;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.brilaro.android.core.app2.service.ServiceActivityEvents;
import de.brilaro.android.core.app2.service.ServiceIntentManager;
import de.brilaro.android.core.app2.service.ServicePermissions;

import std.concurrent.Exec;
import std.Result;

/**
 * Receives the images other apps share with the activity (ACTION_SEND and ACTION_SEND_MULTIPLE of
 * images) and hands their URIs to the registered callbacks. Files given by path need the storage
 * permission, which is asked for first.
 */
public class IntentImages {

    /**
     * Learns of received images; the list may be changed by the callback.
     */
    public interface ImagesReceivedCallback {
        void onImagesReceived(List<Uri> uris);
    }

    private final ServicePermissions<?> mPermissions;
    private final List<ImagesReceivedCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public IntentImages(ServiceActivityEvents<?> events, ServicePermissions<?> permissions, ServiceIntentManager intents) {
        mPermissions = permissions;
        intents.registerIntentHandler(this::onIntent);
    }

    public void registerImagesReceivedCallback(ImagesReceivedCallback callback) {
        mCallbacks.add(callback);
    }

    private void onIntent(Intent intent) {
        final List<Uri> uris = getImageUris(intent);
        if (uris.isEmpty()) {
            return;
        }
        boolean byPath = false;
        for (Uri uri : uris) {
            byPath |= "file".equals(uri.getScheme());
        }
        if (byPath) {
            mPermissions.request(ServicePermissions.Feature.WriteExternalStorage).whenDone(Exec.inMain(), r -> {
                if (r.isOk()) {
                    dispatch(uris);
                }
                return Result.none();
            });
        } else {
            dispatch(uris);
        }
    }

    private void dispatch(List<Uri> uris) {
        for (ImagesReceivedCallback cb : mCallbacks) {
            cb.onImagesReceived(new ArrayList<>(uris));
        }
    }

    /**
     * @return the URIs of the images the intent shares; empty for any other intent
     */
    @SuppressWarnings("deprecation")
    static List<Uri> getImageUris(Intent intent) {
        final List<Uri> uris = new ArrayList<>();
        final String type = intent.getType();
        if (type == null || !type.startsWith("image/")) {
            return uris;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            final Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                uris.add((Uri) stream);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            final ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable p : streams) {
                    if (p instanceof Uri) {
                        uris.add((Uri) p);
                    }
                }
            }
        }
        return uris;
    }
}
