package de.brilaro.dsError;

import android.content.Context;

import java.util.ArrayDeque;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.log.Log;

/**
 * Shows errors to the user one after the other: an error posted while another is shown waits
 * until that dialog is closed.
 */
public class ErrorQueue {

    /**
     * Work that may fail.
     */
    public interface Block {
        void run() throws Exception;
    }

    private static final class Entry {
        final Context mContext;
        final Throwable mError;

        Entry(Context context, Throwable error) {
            mContext = context;
            mError = error;
        }
    }

    private final ArrayDeque<Entry> mQueue = new ArrayDeque<>();
    private boolean mShowing;

    /**
     * Queues the error for display; it is logged at once.
     */
    public void post(Context context, Throwable error) {
        Log.e(ErrorQueue.class, "queued for display", error);
        synchronized (this) {
            mQueue.add(new Entry(context, error));
            if (mShowing) {
                return;
            }
            mShowing = true;
        }
        HandlerFactory.getInstance().getDefaultHandler().post(this::showNext);
    }

    private void showNext() {
        final Entry next;
        synchronized (this) {
            next = mQueue.poll();
            if (next == null) {
                mShowing = false;
                return;
            }
        }
        try {
            Dialog d = DefaultFutureManager.showExceptionDialog(next.mContext, next.mError, null, null,
                    (Dialog.ListenerOnDismiss) (dialog, cancelled) -> HandlerFactory.getInstance().getDefaultHandler().post(this::showNext));
            if (d == null) {
                // shown asynchronously, without a dialog to wait for
                HandlerFactory.getInstance().getDefaultHandler().post(this::showNext);
            }
        } catch (Throwable t) {
            Log.e(ErrorQueue.class, "error dialog failed", t);
            HandlerFactory.getInstance().getDefaultHandler().post(this::showNext);
        }
    }
}
