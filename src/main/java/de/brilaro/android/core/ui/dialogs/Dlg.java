/*
 * Wraps an AppCompat dialog built from a DialogBuilder's settings, and offers static shortcuts for
 * message, progress and error dialogs. show, dismiss and cancel hand their work to main.run. The
 * first showOnMain builds the Android dialog through createAndroidDialog and buildBody, locks the
 * orientation if asked, shows it and calls applySize. Each way the dialog goes away sets
 * mDismissed, which blocks any later show, and ends in notifyDismissed, which drains the listener
 * list so no listener runs twice. The shortcuts get their builders from DialogBuilderFactory, so
 * the app's registered builder classes are used.
 */
package de.brilaro.android.core.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import de.brilaro.android.core.R;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.concurrent.ListenableFuture;

import std.Err;
import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;

/**
 * The dialog the builders create, and the shortcuts to build and show the common dialogs.
 * <p>
 * The Android dialog behind it is made on the main thread when the dialog is shown first, so a
 * dialog may be built on any thread. Show and dismiss go to the main thread as well. The dismiss
 * listeners are called once.
 */
public class Dlg implements Dialog {

    /**
     * A dismiss listener for any kind of dialog.
     */
    public interface IDlgDismissListener extends ListenerOnDismiss<Dialog> {
    }

    /**
     * Fallbacks for showError when the caller passes no source name provider or internet error
     * callback; volatile, so a value set on one thread is seen by the thread that builds an error
     * dialog.
     */
    private static volatile ISourceNameProvider sDefaultSourceNameProvider;
    private static volatile IInternetErrorCallback sDefaultInternetErrorCallback;

    protected final Context mContext;
    /**
     * Read again when the Android dialog is built on the first show, and when the orientation is
     * frozen or released. Title, message, content, buttons and cancelability changed on the
     * builder after create() but before that first show therefore still count.
     */
    private final DialogBuilder<?, ?> mBuilder;
    /**
     * Copied from the builder at construction, so listeners added to the builder later are not
     * called; notifyDismissed copies and clears it under the same lock that setOnDismissListener
     * takes.
     */
    private final List<ListenerOnDismiss<?>> mDismissListeners = new ArrayList<>();
    /**
     * Made by the first showOnMain and reused afterwards; null before that.
     */
    private AppCompatDialog mDialog;
    /**
     * Set by the Android cancel listener, which runs before the Android dismiss listener, so the
     * dismiss listeners learn whether the dialog was cancelled.
     */
    private boolean mCancelled;
    /**
     * Once true, showOnMain refuses to show the dialog again, and dismiss or cancel of a dialog
     * that was never shown do not notify a second time.
     */
    private boolean mDismissed;
    /**
     * The orientation the activity requested before the lock, restored by releaseOrientation only
     * under RESET_TO_USER.
     */
    private int mOrientationBefore = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    protected Dlg(DialogBuilder<?, ?> builder) {
        mContext = builder.getContext();
        mBuilder = builder;
        // Builder listeners come first in the list, so they are called before listeners added to
        // the dialog itself.
        mDismissListeners.addAll(builder.mDismissListeners);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The Android dialog behind this one, null until it is shown first.
     */
    public android.app.Dialog getAndroidDialog() {
        return mDialog;
    }

    @Override
    public Dialog show() {
        main.run(this::showOnMain);
        return this;
    }

    @Override
    public Dialog dismiss() {
        main.run(this::dismissOnMain);
        return this;
    }

    /**
     * Cancels the dialog, as the back key would: the dismiss listeners learn it was cancelled.
     */
    public void cancel() {
        // A showing dialog is cancelled through Android, whose cancel and dismiss listeners then
        // set the flags and notify. A dialog not yet shown sets the flags here, so the listeners
        // get cancelled = true and a later show does nothing.
        main.run(() -> {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.cancel();
            } else if (!mDismissed) {
                mCancelled = true;
                mDismissed = true;
                notifyDismissed();
            }
        });
    }

    @Override
    public boolean isShowing() {
        // Read into a local so the null check and isShowing use the same instance.
        final AppCompatDialog dialog = mDialog;
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void setOnDismissListener(ListenerOnDismiss<?> listener) {
        synchronized (mDismissListeners) {
            mDismissListeners.add(listener);
        }
    }

    private void showOnMain() {
        // A dismissed dialog stays gone, and a second show while it is visible is ignored.
        if (mDismissed || isShowing()) {
            return;
        }
        // findActivity may return null for a non-activity context; then only the finishing check
        // and the orientation lock are skipped.
        final Activity activity = findActivity(mContext);
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = buildAndroidDialog();
        }
        // freezeOrientation runs on every show, so mOrientationBefore holds the activity's request
        // at the latest show.
        freezeOrientation(activity);
        mDialog.show();
        // Sizing comes after show(), so subclasses work on the window of the dialog that is on
        // screen.
        applySize(mDialog);
    }

    private void dismissOnMain() {
        // A visible dialog is dismissed through Android, so its dismiss listener does the
        // bookkeeping. Otherwise the flags are set and the listeners notified here.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        } else if (!mDismissed) {
            // never shown: the listeners still learn that the dialog is gone
            mDismissed = true;
            notifyDismissed();
        }
    }

    /**
     * Makes the Android dialog on the main thread; the default is an alert dialog with the title
     * and {@link #buildBody()}.
     */
    protected AppCompatDialog createAndroidDialog() {
        // Subclasses may override this to style the dialog; buildAndroidDialog then adds
        // cancelability and the listeners to whatever it returns.
        final AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        if (mBuilder.mTitle != null) {
            b.setTitle(mBuilder.mTitle.getCharSequence(mContext));
        }
        b.setView(buildBody());
        return b.create();
    }

    private AppCompatDialog buildAndroidDialog() {
        final AppCompatDialog dialog = createAndroidDialog();
        dialog.setCancelable(mBuilder.mCancelable);
        // Touches outside follow the same flag, so a non-cancelable dialog ignores both the back
        // key and outside touches.
        dialog.setCanceledOnTouchOutside(mBuilder.mCancelable);
        dialog.setOnCancelListener(d -> mCancelled = true);
        // Every Android dismissal lands here, whether by button, by code or after a cancel. The
        // orientation is released before the listeners run.
        dialog.setOnDismissListener(d -> {
            mDismissed = true;
            releaseOrientation(findActivity(mContext));
            notifyDismissed();
        });
        return dialog;
    }

    /**
     * The message and/or content above a row with the buttons.
     */
    protected View buildBody() {
        final int padding = UIProperties.GetPadding();
        final LinearLayout body = new LinearLayout(mContext);
        body.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is 0 so the button row sits at the lower edge of the body.
        body.setPadding(padding, padding, padding, 0);

        if (mBuilder.mMessage != null) {
            final TextView message = new TextView(mContext);
            message.setText(mBuilder.mMessage.getCharSequence(mContext));
            message.setPadding(padding, 0, padding, padding);
            final ScrollView scroll = new ScrollView(mContext);
            scroll.addView(message);
            // With no content, the message's scroll view takes the remaining height (height 0,
            // weight 1), so a long message scrolls. With content, the message wraps its height and
            // the content frame takes the weight instead.
            body.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mBuilder.mContent == null ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, mBuilder.mContent == null ? 1 : 0));
        }
        if (mBuilder.mContent != null) {
            final View content = mBuilder.mContent;
            // A view can have only one parent, so the content is detached from an earlier one,
            // such as a previous dialog body, before it is added here.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            final FrameLayout frame = new FrameLayout(mContext);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // -1 means no gravity, and the content spans the full width. With a gravity, the
            // content wraps its width and is placed by that gravity inside the frame.
            if (mBuilder.mContentGravity != -1) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = mBuilder.mContentGravity;
            }
            frame.addView(content, lp);
            body.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }

        if (!mBuilder.mButtons.isEmpty()) {
            final LinearLayout buttons = new LinearLayout(mContext);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            for (DialogBuilder.Button button : mBuilder.mButtons) {
                // Borderless buttons in one right-aligned row, in the order they were added.
                final Button view = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
                view.setText(button.mText.getCharSequence(mContext));
                view.setOnClickListener(v -> {
                    // A null listener leaves the button without effect; the listener receives this
                    // dialog, not the Android one.
                    if (button.mListener != null) {
                        button.mListener.onClick(this);
                    }
                });
                buttons.addView(view);
            }
            body.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return body;
    }

    /**
     * Sizes the window after it is shown; the plain dialog keeps the theme's size.
     */
    protected void applySize(android.app.Dialog dialog) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void notifyDismissed() {
        // Copies and clears under the lock, then calls outside it, so a listener may call
        // setOnDismissListener without blocking and no listener is called twice.
        final List<ListenerOnDismiss<?>> listeners;
        synchronized (mDismissListeners) {
            listeners = new ArrayList<>(mDismissListeners);
            mDismissListeners.clear();
        }
        for (ListenerOnDismiss listener : listeners) {
            // Each listener gets this dialog and whether the dismissal came from a cancel.
            listener.onDismiss(this, mCancelled);
        }
    }

    private void freezeOrientation(Activity activity) {
        if (activity == null || mBuilder.mFreezeOrientation == DialogBuilder.FreezeOrientationStrategy.NONE) {
            return;
        }
        // The current orientation is mapped to its sensor variant. The device can still turn
        // between the two landscape or the two portrait sides, but not switch between landscape
        // and portrait.
        mOrientationBefore = activity.getRequestedOrientation();
        final int current = activity.getResources().getConfiguration().orientation;
        activity.setRequestedOrientation(current == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    private void releaseOrientation(Activity activity) {
        // KEEP_LOCKED leaves the lock in place, and NONE never set one.
        if (activity != null && mBuilder.mFreezeOrientation == DialogBuilder.FreezeOrientationStrategy.RESET_TO_USER) {
            activity.setRequestedOrientation(mOrientationBefore);
        }
    }

    /**
     * Unwraps ContextWrapper layers, such as a themed wrapper, until an Activity is found. An
     * application context or any non-wrapper context yields null.
     */
    static Activity findActivity(Context context) {
        Context ctx = context;
        while (ctx instanceof android.content.ContextWrapper) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ((android.content.ContextWrapper) ctx).getBaseContext();
        }
        return null;
    }

    // ------------------------------------------------------------------ shortcuts

    public static void setDefaultSourceNameProvider(ISourceNameProvider provider) {
        sDefaultSourceNameProvider = provider;
    }

    public static ISourceNameProvider getDefaultSourceNameProvider() {
        return sDefaultSourceNameProvider;
    }

    public static void setDefaultInternetErrorCallback(IInternetErrorCallback callback) {
        sDefaultInternetErrorCallback = callback;
    }

    public static IInternetErrorCallback getDefaultInternetErrorCallback() {
        return sDefaultInternetErrorCallback;
    }

    /**
     * A message dialog builder of the app's style.
     */
    public static DialogBuilderMessage buildMessage(Context context) {
        return DialogBuilderFactory.getInstance().newDialogBuilderMessage(context);
    }

    /**
     * A content dialog builder of the app's style.
     */
    public static DialogBuilderContent buildContent(Context context) {
        return DialogBuilderFactory.getInstance().newDialogBuilderContent(context);
    }

    /**
     * Shows a message with an OK button.
     */
    public static DialogMessage showMessage(Context context, TextRes message) {
        // Uses the message builder registered with DialogBuilderFactory; the OK button only
        // dismisses.
        final DialogMessage dialog = buildMessage(context).setMessage(message).addButtonOk(Dialog::dismiss).create();
        dialog.show();
        return dialog;
    }

    public static DialogMessage showMessage(Context context, int resId) {
        return showMessage(context, TextRes.from(resId));
    }

    public static DialogMessage showMessage(Context context, CharSequence message) {
        return showMessage(context, TextRes.from(message));
    }

    /**
     * Shows the progress of a task until it is done. A cancelable one gets a cancel button that
     * interrupts the task; so does cancelling the dialog.
     *
     * @return the dialog, already showing
     */
    public static Dialog showTask(Context context, Optional<String> message, ViewProgressTaskList.TaskType type, Task<?> task) {
        // The progress view follows the task; the task type also decides whether the dialog is
        // cancelable.
        final ViewProgressTaskList view = new ViewProgressTaskList(context);
        view.addTask(message, type, task);
        final boolean cancelable = type == ViewProgressTaskList.TaskType.CANCELABLE;
        final DialogBuilderProgress builder = DialogBuilderFactory.getInstance().newDialogBuilderProgress(context);
        builder.setCancelable(cancelable).setContent(view);
        if (cancelable) {
            builder.addButtonCancel(Dialog::dismiss);
            // Runs on every dismissal of a cancelable dialog: the cancel button, the back key, a
            // touch outside, and the dismiss after the task is done.
            builder.setOnDismissListener((dialog, cancelled) -> task.interrupt());
        }
        final DialogContent dialog = builder.create();
        dialog.show();
        // whenDone's callback runs on Exec.inMain() and closes the dialog; Result.none() is the
        // callback's empty return value.
        task.whenDone(Exec.inMain(), result -> {
            dialog.dismiss();
            return Result.none();
        });
        return dialog;
    }

    /**
     * Shows a waiting dialog until the future is done. A cancelable one cancels the future when
     * the user cancels the dialog.
     *
     * @param indeterminate true when the future reports no progress
     * @return the dialog, already showing
     */
    public static Dialog showFuture(Context context, Optional<String> message, ViewProgressTaskList.TaskType type, Future<?> future, boolean indeterminate) {
        final ViewProgressTaskList view = new ViewProgressTaskList(context);
        view.addFuture(message, type, indeterminate);
        final boolean cancelable = type == ViewProgressTaskList.TaskType.CANCELABLE;
        final DialogBuilderProgress builder = DialogBuilderFactory.getInstance().newDialogBuilderProgress(context);
        builder.setCancelable(cancelable).setContent(view);
        if (cancelable) {
            builder.addButtonCancel(Dialog::dismiss);
            // Runs on every dismissal of a cancelable dialog, including the one after the future
            // is done; true lets cancel interrupt a running computation.
            builder.setOnDismissListener((dialog, cancelled) -> future.cancel(true));
        }
        final DialogContent dialog = builder.create();
        dialog.show();
        // There are three ways to learn that the future is done: a ListenableFuture's callback, an
        // already finished future, or a new thread that blocks in get().
        if (future instanceof ListenableFuture) {
            ((ListenableFuture<?>) future).addCallback(new FutureCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    dialog.dismiss();
                }

                @Override
                public void onFailure(Throwable t) {
                    dialog.dismiss();
                }
            });
        } else if (future.isDone()) {
            dialog.dismiss();
        } else {
            // The thread blocks until get() returns or throws. Failures and cancellation are
            // ignored, because the dialog only needs to close either way.
            new Thread(() -> {
                try {
                    future.get();
                } catch (Exception ignored) {
                }
                dialog.dismiss();
            }).start();
        }
        return dialog;
    }

    // ------------------------------------------------------------------ errors

    public static Dlg fixShowError(Context context, Throwable error, Optional<ISourceNameProvider> nameProvider) {
        return fixShowError(context, error, nameProvider, Optional.none());
    }

    public static Dlg fixShowError(Context context, Err<?> error, Optional<ISourceNameProvider> nameProvider) {
        return fixShowError(context, error.asException(), nameProvider, Optional.none());
    }

    public static Dlg fixShowError(Context context, Err<?> error, Optional<ISourceNameProvider> nameProvider, Optional<IInternetErrorCallback> callback) {
        return fixShowError(context, error.asException(), nameProvider, callback);
    }

    /**
     * Shows an error with a close button.
     */
    public static Dlg fixShowError(Context context, Throwable error, Optional<ISourceNameProvider> nameProvider, Optional<IInternetErrorCallback> callback) {
        // Cancelable, with only a Close button; no retry, and nothing extra runs on dismissal
        // since onCancel is null.
        return showError(context, true, error, null, null, nameProvider, callback);
    }

    /**
     * Shows an error with a retry and a cancel button. onAbort learns true when the user gives up
     * (cancel button or cancelling the dialog); after a retry it is not called.
     */
    public static Dlg fixShowError(Context context, Err<?> error, Runnable onRetry, Consumer<Boolean> onAbort, Optional<ISourceNameProvider> nameProvider) {
        // onAbort always receives true here. It runs through onCancel, which the dismiss listener
        // calls only when Retry was not pressed.
        return showError(context, true, error.asException(), onRetry, () -> onAbort.accept(true), nameProvider, Optional.none());
    }

    /**
     * Shows an error with a retry and a cancel button.
     *
     * @param cancelable whether the user may also cancel the dialog, which runs onCancel
     */
    public static Dlg fixShowError(Context context, boolean cancelable, Throwable error, Runnable onRetry, Runnable onCancel) {
        return showError(context, cancelable, error, onRetry, onCancel, Optional.none(), Optional.none());
    }

    /**
     * @return true when the error comes from a missing connection to a service
     */
    public static boolean isConnectionError(Object throwableOrErr) {
        // Recognised by these socket exception types anywhere in the trace, or by a DSErr of type
        // ChannelError or ServiceUnavailable.
        if (Lang.traceContains(throwableOrErr, UnknownHostException.class, ConnectException.class, NoRouteToHostException.class,
                SocketTimeoutException.class, SocketException.class)) {
            return true;
        }
        final DSErr dsErr = Lang.firstInTrace(throwableOrErr, DSErr.class);
        return dsErr != null && (dsErr.getType() == DSErr.DSErrType.ChannelError || dsErr.getType() == DSErr.DSErrType.ServiceUnavailable);
    }

    private static Dlg showError(Context context, boolean cancelable, Throwable error, Runnable onRetry, Runnable onCancel,
                                 Optional<ISourceNameProvider> nameProvider, Optional<IInternetErrorCallback> callback) {
        // A one-element array, so the Retry lambda can set the flag that the dismiss listener
        // reads later.
        final boolean[] retried = {false};
        final DialogBuilder<?, ?> builder;
        // Connection errors get a content dialog with ViewErrorInternet; other errors get the
        // registered error builder with the text from describe.
        if (isConnectionError(error)) {
            // An absent argument falls back to the static default, which may itself be null and
            // then gives an empty Optional.
            final Optional<ISourceNameProvider> names = nameProvider.isPresent() ? nameProvider : Optional.ofNullable(sDefaultSourceNameProvider);
            final Optional<IInternetErrorCallback> cb = callback.isPresent() ? callback : Optional.ofNullable(sDefaultInternetErrorCallback);
            builder = buildContent(context)
                    .setTitle(R.string.error_nointernet_title)
                    .setContent(new ViewErrorInternet(context, error, names, cb));
        } else {
            builder = DialogBuilderFactory.getInstance().newDialogBuilderError(context)
                    .setTitle(R.string.say_error)
                    .setMessage(describe(context, error));
        }
        builder.setCancelable(cancelable);
        if (onRetry != null) {
            // The flag is set before dismissing, because dismissing runs the dismiss listener,
            // which must see it in order to skip onCancel; onRetry is called after the dismiss
            // call.
            builder.addButton(R.string.retry, dialog -> {
                retried[0] = true;
                dialog.dismiss();
                onRetry.run();
            });
        }
        // With Retry the second button reads Cancel, otherwise Close; both only dismiss.
        final int closeText = onRetry != null ? R.string.libwdy_btn_cancel : R.string.libwdy1_btn_close;
        builder.addButton(closeText, Dialog::dismiss);
        final Dlg dialog = builder.create();
        // onCancel runs for every dismissal except one caused by Retry: Close or Cancel, the back
        // key, or a touch outside.
        dialog.setOnDismissListener((d, cancelled) -> {
            if (!retried[0] && onCancel != null) {
                onCancel.run();
            }
        });
        // Shown only after the dismiss listener is attached, so no dismissal can go unnoticed.
        dialog.show();
        return dialog;
    }

    /**
     * A readable text of an error: its message, else the name of its type.
     */
    public static String describe(Context context, Throwable error) {
        // A null error falls back to a generic text resource. A new IOException() with no message
        // gives "IOException".
        if (error == null) {
            return context.getString(R.string.error_nointernet_generic);
        }
        final String msg = error.getLocalizedMessage();
        if (msg != null && !msg.isEmpty()) {
            return msg;
        }
        return error.getClass().getSimpleName();
    }

    /**
     * The window of this dialog, null until it is shown first.
     */
    protected Window getWindow() {
        // Null both before the first show and when the Android dialog has no window.
        return mDialog == null ? null : mDialog.getWindow();
    }
}
