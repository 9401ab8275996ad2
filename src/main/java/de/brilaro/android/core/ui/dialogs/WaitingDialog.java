package de.brilaro.android.core.ui.dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import de.brilaro.android.core.R;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Displays a full screen dialog which is intended to keep the user in the foreground while he waits for something
 * to happen. Internally a simple {@link android.app.Dialog} is used. The constructor already grabs a reference,
 * call {@link #release()} when the work is done.
 * For synchronous tasks use {@link #forRunnable(Context, boolean, CharSequence, Runnable)}. For adaptable
 * callback thread routines use {@link #forProgressRunnable(Context, boolean, CharSequence, ProgressRunnable)}
 */

public class WaitingDialog implements ProgressWithTextCallback {
	/**
	 * Stack of shown dialogs; only the top one shows its spinner. Guarded by synchronizing on the
	 * list.
	 */
	protected static ArrayList<WaitingDialog> sVisibleInstances = new ArrayList<>();
	private Context mContext;
	private android.app.Dialog mDialog;
	private AtomicInteger mRefCount = new AtomicInteger();
	private AtomicBoolean mWasDismissed = new AtomicBoolean();
	private Runnable mOnCancel;
	private Runnable mOnDismiss;
	private boolean mInterrupted;
	private WaitingView mWaitingView;

	/**
	 * Creates a new waiting dialog
	 *
	 * @param threadToInterrupt    Set to null (forever waiting) or to a different thread than the UI, which is aware
	 *                             of the impact. Because the user can cancel any process and also force the runnable
	 *                             to complete, your application internal state may be inconsistent. Use this
	 *                             feature carefully.
	 */
	public WaitingDialog(final Context context, final boolean cancelOnTouchOutside, CharSequence msg, final Thread threadToInterrupt) {
		// The dialog is built on the main thread, then the first reference shows it.
		mContext = context;
		main.runNow(() -> buildDialog(cancelOnTouchOutside, msg));
		addRef();

		forwardCancellation(threadToInterrupt);
	}

	public WaitingDialog(final Context context, final boolean cancelOnTouchOutside, final Thread threadToInterrupt) {
		this(context, cancelOnTouchOutside, context.getText(R.string.please_wait), threadToInterrupt);
	}


	protected void buildDialog(final boolean cancelOnTouchOutside, CharSequence msg) {
		TypedArray array = mContext
				                   .getTheme()
				                   .obtainStyledAttributes(R.styleable.wdyThemeWithFullscreenDialogTheme);
		// 0 means the theme defines no fullscreen dialog theme; then the plain context and a
		// no-title theme are used.
		int dialogTheme = array.getResourceId(R.styleable.wdyThemeWithFullscreenDialogTheme_wdyFullscreenDialogTheme, 0);
		Context contextUsedForDialog;
		if (dialogTheme == 0) {
			contextUsedForDialog = mContext;
		} else {
			contextUsedForDialog = new ContextThemeWrapper(mContext, dialogTheme);
		}
		array.recycle();

		mWaitingView = new WaitingView(contextUsedForDialog);
		if (msg != null && msg.length() != 0) {
			mWaitingView.setText(msg);
		}
		UIProperties.GetPadding();

		mDialog = new android.app.Dialog(contextUsedForDialog,
				dialogTheme == 0 ? android.R.style.Theme_NoTitleBar : dialogTheme);
		// Whether the user can dismiss it. Such a dismissal arrives in onDismiss while references
		// remain and is handled as a cancel.
		mDialog.setCancelable(cancelOnTouchOutside);
		mDialog.setContentView(mWaitingView);
		mDialog.setOnDismissListener(this::onDismiss);
		if (mDialog.getWindow() != null) {
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getResources()
					.getColor(android.R.color.transparent)));
		}
		mWaitingView.showWait();
		// Five keyframes over 750 ms give four steps of about 187 ms. The view stays invisible for
		// the first step, so short waits never flash.
		final Animator fadeInAnimator = ObjectAnimator.ofFloat(mWaitingView, "alpha", 0, 0, 0.25f, 0.5f, 1f);
		fadeInAnimator.setDuration(750);
		fadeInAnimator.start();
		addDialogInstance(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void interrupt() {
		mInterrupted = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isInterrupted() {
		return mInterrupted;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setText(final CharSequence text) {
		main.runNow(() -> mWaitingView.setText(text));
	}

	@Override
	public void notifyProgress(final Float progress) {
		main.runNow(() -> mWaitingView.setProgress(progress));
	}

	public void forwardCancellation(final Thread thread) {
		if (thread != null) {
			mOnCancel = () -> thread.interrupt();
		} else {
			mOnCancel = null;
		}
	}


	/**
	 * A dismissal while references remain comes from the user and also runs the cancel action.
	 * Either way the first dismissal counts as the real one.
	 */
	protected void onDismiss(DialogInterface di) {
		if (mRefCount.get() > 0) {
			if (mOnCancel != null) {
				mOnCancel.run();
			}
		}
		if (mWasDismissed.compareAndSet(false, true)) {
			if (mOnDismiss != null) {
				mOnDismiss.run();
			}
			removeDialogInstance(this);
		}
	}


	public void addRef() {
		int cnt = mRefCount.incrementAndGet();
		// Only the 0 to 1 step shows the dialog; further references only keep it open.
		if (cnt == 1) {
			//we are grabbing the first time our dialog
			main.runNow(() -> mDialog.show());
		}
	}


	private void dispatchDismiss() {
		try {
			mDialog.dismiss();
		} catch (final Throwable e) {
			Log.e(WaitingDialog.class, e);
			// If dismissing fails, the dismissal handling still runs, so the dismiss action and
			// stack cleanup are not lost.
			onDismiss(null);
		}
	}

	public void release() {
		int cnt = mRefCount.decrementAndGet();
		// Only the last release closes the dialog.
		if (cnt == 0) {
			//use a delayed dispatch to give android a chance to properly shutdown the view
			main.runNow(() -> {
				final Animator fadeOutAnimator =
						ObjectAnimator.ofFloat(mWaitingView, "alpha", mWaitingView.getAlpha(), 0);
				fadeOutAnimator.setDuration(500);
				fadeOutAnimator.start();
				// 510 ms lets the 500 ms fade-out finish before the dialog is dismissed.
				main.runDelayed(510, () -> dispatchDismiss());
			});
		}
	}


	/**
	 * Depending on how many instances are currently visible, set the mWaitingView visibility.
	 * This method should be done such that all dialogs have a index in the {@link #sVisibleInstances} array.
	 */
	protected void setWaitingViewVisibility(int visibility) {
		main.runNow(() -> {
			// Only VISIBLE fades the spinner in; any other value fades it out.
			if (visibility == View.VISIBLE) {
				mWaitingView.setProgressAlpha(1.0f);
			} else {
				mWaitingView.setProgressAlpha(0.0f);
			}
		});
	}

	/**
	 * Adds a new dialog to the visible instances list when a WaitingDialog is shown.
	 * The current WaitingDialog is the new top view, thus it should show a progress circle.
	 * The previous top view should get rid of their progress circle then.
	 *
	 * @param dialog the new dialog
	 */
	protected static void addDialogInstance(WaitingDialog dialog) {
		synchronized (sVisibleInstances) {
			// Taken before the add, so it points at the previous top, which loses its spinner.
			int topIndex = sVisibleInstances.size() - 1;
			sVisibleInstances.add(dialog);
			//we have a existing instance where we remove the fading circle.
			if (topIndex >= 0) {
				sVisibleInstances.get(topIndex).setWaitingViewVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Removes a dialog to the visible instances list when a WaitingDialog is dismissed.
	 * If this dialog is the top view, then the new top view should get a progress circle.
	 *
	 * @param dialog the top view.
	 */
	protected static void removeDialogInstance(WaitingDialog dialog) {
		synchronized (sVisibleInstances) {
			//only if the dialog is in the list
			int index = sVisibleInstances.indexOf(dialog);
			if (index >= 0 && index < sVisibleInstances.size()) {
				int topIndex = sVisibleInstances.size() - 1;
				sVisibleInstances.remove(index);
				//if dialog is the current top view and we have at least a new top view, make reveal progress circle
				if (index == topIndex && sVisibleInstances.size() > 0) {
					sVisibleInstances.get(topIndex - 1).setWaitingViewVisibility(View.VISIBLE);
				}
			}
		}
	}

	public interface ProgressRunnable {
		void run(ProgressWithTextCallback callback);
	}

	/**
	 * Starts the WaitingDialog in the UI thread and then forks the given runnable into a new thread.
	 * It blocks until the forked thread has started.
	 * If the WaitingDialog will be canceled, the resulting thread is interrupted and an InterruptedIOException
	 * may be thrown, or not reach break conditions forever. Therefore the provided runnable code should be aware
	 * of interrupted I/O states or respond to external modification. The dialog is automatically released after
	 * executed the runnable. The returning Thread may be helpful to verify the execution status of this
	 * routine.
	 */
	public static Thread forProgressRunnable(final Context context,
	                                         final boolean cancelOnOutsideTouch,
	                                         CharSequence text, final ProgressRunnable runnable) {
		// Created without a thread; the worker registers itself, and only when the dialog can be
		// cancelled.
		final WaitingDialog dlg = new WaitingDialog(context, cancelOnOutsideTouch, text, null);
		final SimpleCondition started = new SimpleCondition();
		final Thread thread = Forked.fork(() -> {
			if (cancelOnOutsideTouch) {
				dlg.forwardCancellation(Thread.currentThread());
			}
			// Signalled before the work starts, so the caller waits only for the thread to start,
			// not to finish.
			started.signal();
			try {
				runnable.run(dlg);
			} finally {
				// Released even when the runnable throws, so the dialog always closes.
				dlg.release();
			}
		});
		try {
			started.await();
		} catch (final InterruptedException e) {
			// Keeps the caller's interrupt flag and still returns the thread.
			Thread.currentThread().interrupt();
		}
		return thread;
	}

	/**
	 * Simple convenience for a {@link #forProgressRunnable(Context, boolean, CharSequence, ProgressRunnable)} with
	 * a standard runnable
	 */
	public static Thread forRunnable(final Context context,
	                                 final boolean cancelOnOutsideTouch,
	                                 CharSequence text, final Runnable runnable) {
		return forProgressRunnable(context, cancelOnOutsideTouch, text, progressWithTextCallback -> runnable.run());
	}

}
