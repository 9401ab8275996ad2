/*
 * Offers an order push switch with a description, and stays hidden until a background status check
 * finds order push turned off. initView stores a callback, fetches the status on a background
 * executor and passes it to updateView. updateView shows the view when needed, syncs the switch
 * without re-triggering its listener and runs the callback. Turning the switch on asks for
 * permission first; the new state is then written inside a waiting dialog and the view is
 * refreshed from the result. Analytics record the first showing, every click on the switch and a
 * successful enable while the view is visible.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.analytics.actions.PushStateAction;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.push.PushNotificationManager;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;

import std.concurrent.Exec;

public class ViewPushNotification extends LinearLayout {

	private Switch mReceivePush;
	private TextView mDescription;
	private Runnable mOnViewUpdated;

	/**
	 * Kept per instance, so ORDER_SHOW is sent at most once for each view.
	 */
	private boolean wasVisibleOnce = false;

	private final AbsAnalyticsCewe analytics;

	public ViewPushNotification(Context context) {
		this(context, null);
	}

	public ViewPushNotification(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPushNotification(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.setBackgroundColor(Color.TRANSPARENT);

		mReceivePush = new Switch(getContext());
		mReceivePush.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_smaller_medium));
		mReceivePush.setTextColor(getContext().getResources().getColor(R.color.photodesk_text_color));
		mReceivePush.setTypeface(null, Typeface.BOLD);
		mReceivePush.setText(R.string.push_notification_title);
		mReceivePush.setBackgroundColor(Color.TRANSPARENT);
		mReceivePush.setOnCheckedChangeListener(this::onCheckedChange);
		mReceivePush.setOnClickListener(this::onCheckedClick);

		mDescription = new TextView(getContext());
		mDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_smaller_medium));
		mDescription.setTextColor(getContext().getResources().getColor(R.color.photodesk_text_color));
		mDescription.setText(R.string.push_notification_info);
		mDescription.setBackgroundColor(Color.TRANSPARENT);

		setOrientation(VERTICAL);

		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = UIProperties.dipToPix(8.0F);

		addView(mReceivePush, lp);
		addView(mDescription, new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Starts GONE. This runs before analytics is assigned, which works only because
		// setVisibility reads analytics for VISIBLE alone.
		setVisibility(View.GONE);

		analytics = UIController.getInstance(getContext()).getCEWE().getModule(CWMAnalytics.class).getAnalytics();
	}

	/**
	 * When the view is already visible it returns without fetching or calling onViewUpdated, but
	 * the new callback is still stored for later updates.
	 */
	public void initView(Runnable onViewUpdated) {
		mOnViewUpdated = onViewUpdated;

		if (getVisibility() == VISIBLE) {
			// already visible, nothing to do
			return;
		}

		Exec.inBackground().submit(() -> {
			// An interruption during the fetch is treated as a result with both flags false, which
			// shows the view with the switch off.
			try {
				CWMXTCIService cwmXTCIService = UIController.getInstance(getContext()).getCEWE().getModule(CWMXTCIService.class);
				XTCIService xtci = cwmXTCIService.getXTCI();

				PushNotificationManager.StatusResult result = PushNotificationManager.getXTCIPushStatus(getContext(), xtci);
				Exec.inMain().submit(() -> updateView(result));
			} catch (InterruptedException e) {
				// fall back to a disabled status
				Exec.inMain().submit(() -> updateView(new PushNotificationManager.StatusResult(false, false)));
			}
		});
	}

	private void updateView(PushNotificationManager.StatusResult result) {
		// Always posts to the main thread, whichever thread calls it, including the runnable in
		// setPushStatus.
		Exec.inMain().submit(() -> {
			// The view is only ever made visible here and never hidden again, so once shown it
			// stays even after push is turned on.
			if (!result.xtciOrderPushEnabled) {
				// offer the option only while order push is off

				//this view has changed its size -> invalidate parent
				setVisibility(View.VISIBLE);
				if (getParent() != null) {
					getParent().requestLayout();
				}
			}

			// The listener is detached while the state is set, so syncing does not call
			// onCheckedChange and start another status write.
			mReceivePush.setOnCheckedChangeListener(null);
			mReceivePush.setChecked(result.xtciOrderPushEnabled);
			mReceivePush.setOnCheckedChangeListener(this::onCheckedChange);

			// initView must have set mOnViewUpdated beforehand; ViewOrderSuccess uses it to match
			// the divider's visibility to this view.
			mOnViewUpdated.run();
		});
	}

	private void setPushStatus(boolean enabled) {
		CWMXTCIService cwmXTCIService = UIController.getInstance(getContext()).getCEWE().getModule(CWMXTCIService.class);
		XTCIService xtci = cwmXTCIService.getXTCI();

		// After an interruption the view is refreshed from a result built from the current
		// permission and the opposite of the requested state.
		WaitingDialog.forRunnable(getContext(), false, null,
				() -> {
					try {
						PushNotificationManager.StatusResult result = PushNotificationManager.setXTCIPushStatus(getContext(), xtci, enabled);
						updateView(result);

						// ORDER_ON is logged only when enabling while the option is on screen.
						if (enabled && getVisibility() == View.VISIBLE) {
							analytics.eventPushState(PushStateAction.ORDER_ON);
						}
					} catch (InterruptedException e) {
						updateView(new PushNotificationManager.StatusResult(PushNotificationManager.hasPermission(getContext()), !enabled));

					}
				});
	}

	/**
	 * Turning on goes through verifyPermission: a grant writes true and a refusal writes false,
	 * which then resets the switch via updateView. Turning off writes false directly.
	 */
	protected void onCheckedChange(CompoundButton compoundButton, boolean isChecked) {
		if (isChecked) {
			PushNotificationManager.verifyPermission(getContext(), () -> setPushStatus(true), () -> setPushStatus(false));
		} else {
			setPushStatus(false);
		}
	}

	private void onCheckedClick(View view) {
		analytics.eventPushState(PushStateAction.ORDER_CLICK);
	}

	/**
	 * Sends ORDER_SHOW the first time the view becomes visible, whichever path makes it visible.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE && !wasVisibleOnce) {
			analytics.eventPushState(PushStateAction.ORDER_SHOW);
			wasVisibleOnce = true;
		}
	}
}
