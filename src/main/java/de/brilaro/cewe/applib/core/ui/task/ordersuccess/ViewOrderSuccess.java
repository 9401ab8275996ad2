/*
 * Builds the order confirmation screen. It inflates a fixed layout, fills in the order numbers
 * through setModel, and appends optional sections below the information tile in the vertical
 * content container. The constructor checks through mThreads whether trading partner push is
 * enabled. If it is, a divider and a ViewPushNotification section are added via mThreads.main
 * before mLoaded is signalled; otherwise mLoaded is signalled straight away. Subclasses queue
 * further sections with mLoaded.then(), and every appended row goes through addDivider and
 * addExtraLayout, which copies the tile's padding.
 */
package de.brilaro.cewe.applib.core.ui.task.ordersuccess;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.UnconfirmedOrdersToken;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.AbsViewRaisedButtonBar;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.applib.core.utils.push.TradingPartnerPushConfig;
import de.brilaro.core.concurrent.TriggerCondition;
import de.brilaro.core.text.UtilText;

import java.util.List;

public class ViewOrderSuccess extends FrameLayout {

	/**
	 * Signalled by the constructor on both branches of the push check, and only after the push
	 * section has been appended; subclasses register their extra sections with then().
	 */
	protected TriggerCondition mLoaded = new TriggerCondition(main::runNow);

	protected TextView mDescriptionHeadline;
	protected TextView mDescriptionMailText;
	protected TextView mOrderNumberHeadline;
	protected TextView mOrderNumberText;
	protected LinearLayout mContent;
	protected ViewGroup   mTileInformation;
	protected ViewThreads mThreads;

	protected AppCompatImageView mHeadlinePicture;

	protected AbsViewRaisedButtonBar mRaisedButtonBar;

	public ViewOrderSuccess(Context context) {
		super(context);
		mThreads = new ViewThreads(this);

		inflate(context, R.layout.order_success, this);

		mContent = (LinearLayout) findViewById(R.id.vcs_content);
		mTileInformation = (ViewGroup) findViewById(R.id.vcs_tile_information);
		mDescriptionHeadline = (TextView) findViewById(R.id.vcs_description_headline);
		mDescriptionMailText = (TextView) findViewById(R.id.vcs_description_mail_text);
		mOrderNumberHeadline = (TextView) findViewById(R.id.vcs_order_number_headline);
		mOrderNumberText = (TextView) findViewById(R.id.vcs_order_number_text);

		mRaisedButtonBar = findViewById(R.id.vcs_raised_button_bar);
		mRaisedButtonBar.setPriceViewTextColor(R.color.href);
		// The bar starts with its action button disabled and shown; callers reach it through
		// getRaisedButtonBar to configure it further.
		mRaisedButtonBar.setActionButtonEnabled(false);
		mRaisedButtonBar.show();

		mHeadlinePicture = (AppCompatImageView) findViewById(R.id.order_success_graphic);

		Resources resources = getContext().getResources();
		Configuration config = resources.getConfiguration();
		// Only portrait shows the graphic and pads the tile, using 8 dp vertically and twice that
		// horizontally; landscape keeps the layout's own padding, which addExtraLayout later
		// copies.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mHeadlinePicture.setVisibility(VISIBLE);
			int padding = UIProperties.dipToPix(8.0F);
			mTileInformation.setPadding(padding * 2, padding, padding * 2, padding);
		}
		// The push setting is read inside switchThreadIgnoreInterrupt, and anything that touches
		// the view hierarchy is sent back through mThreads.main.
		mThreads.switchThreadIgnoreInterrupt(() -> {

			if (TradingPartnerPushConfig.isPushEnabled(getContext())) {
				mThreads.main(() -> {
					// The divider is added before the push view so it sits above it, and the
					// callback keeps it hidden for as long as the push section stays GONE.
					View divider = addDivider();
					ViewPushNotification extraView = new ViewPushNotification(getContext());
					extraView.initView(() -> {
						// the divider follows the visibility of the push option
						divider.setVisibility(extraView.getVisibility());
					});

					addExtraLayout(extraView);
					mLoaded.signal();
				});
			} else {
				mLoaded.signal();
			}
		});
	}

	public AbsViewRaisedButtonBar getRaisedButtonBar() {
		return mRaisedButtonBar;
	}

	/**
	 * Expects a non-null list whose size picks the plural forms. With two numbers "A" and "B", the
	 * mail text uses the form for 2 and the number text becomes "A", a newline, then "B"; an empty
	 * list gives count 0 and empty text. The headline's plural receives an empty string as its
	 * format argument.
	 */
	public void setModel(List<String> orderNumbers) {
		int numberOfOrders = orderNumbers.size();
		mDescriptionHeadline.setText(R.string.ec_order_finish_information_title);
		mDescriptionMailText.setText(getContext().getResources().getQuantityString(R.plurals.ec_order_finish_information_mail_x, numberOfOrders, numberOfOrders));
		mOrderNumberHeadline.setText(getContext().getResources().getQuantityString(R.plurals.ec_order_finish_information_order_number_x, numberOfOrders, ""));
		mOrderNumberText.setText(UtilText.join(orderNumbers, "\n"));
	}

	/**
	 * Appends a 1 dp tinted line at the end of mContent and returns it, so the caller can toggle
	 * its visibility later.
	 */
	public View addDivider() {
		View divider = new View(getContext());
		divider.setBackgroundColor(getContext().getResources().getColor(R.color.black_10percent_opaque));
		mContent.addView(divider,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIProperties.dipToPix(1.0F)));

		return divider;
	}

	/**
	 * Removes the unconfirmed-orders marker first, then hands over to Compat to open the store.
	 */
	public void onRateItClicked() {
		UnconfirmedOrdersToken.removeUnconfirmed();
		Compat.openAppStore(getContext());
	}

	/**
	 * Copying the tile's current padding lines appended sections up with it; in portrait this is
	 * the padding set in the constructor. Rows fill the width, wrap their height and land after
	 * every earlier addition.
	 */
	public void addExtraLayout(ViewGroup viewGroup) {
		viewGroup.setPadding(mTileInformation.getPaddingLeft(),
				mTileInformation.getPaddingTop(),
				mTileInformation.getPaddingRight(),
				mTileInformation.getPaddingBottom());

		mContent.addView(viewGroup, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

}
