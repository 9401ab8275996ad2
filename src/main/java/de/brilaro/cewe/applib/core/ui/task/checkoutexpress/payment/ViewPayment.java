/*
 * Shows the cart's payment methods as a vertical list of titled radio buttons and tracks which one
 * the user checked. The constructor builds an AdapterPayment on a background queue. Once that
 * returns, initUI waits on another thread until the adapter has loaded, then builds the buttons on
 * the main thread. Load errors are turned into an error dialog whose retry or abort answer is
 * passed back to the waiting loader. Button ids and the recorded selection are adapter positions,
 * so getPaymentSelected maps straight back to the adapter.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment;

import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.ExpressCheckout;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;
import de.brilaro.cewe.applib.core.ui.views.RadioButtonWithTitle;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.shoppingcart.Cart;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.LoggerFactory;

import std.Optional;
import std.datasource.DSErr;

public class ViewPayment extends LinearLayout {
	private RadioGroup mPaymentSelector;
	int mSelectedPosition = -1;
	private AdapterPayment mAdapter;
	private UIController mController;
	private CEWECartProperties mCartProperties;
	private CartState mCartState;
	private boolean mRemovePaymentAtStore;
	private CWResources mResources;
	private boolean mIsDefaultingUser;

	public ViewPayment(final UIController controller, final CartState cartState, Payment preselected, final ExpressCheckout expressCheckout) {
		super(controller.getContext());

		List<Payment> allowedPayments = new ArrayList<>();

		// The available payments decide which entries are selectable; the adapter itself lists the
		// cart's full payment list.
		allowedPayments.addAll(cartState.getAvailablePayments());

		mAdapter = null;
		mCartState = cartState;
		mController = controller;

		Cart cart = new Cart(controller.getCEWE().getModule(CWMCart.class).getCartmanager().getCart());

		mCartProperties = new CEWECartProperties(cart.getProperties());
		mResources = controller.getCEWE().getModule(CWMResources.class).getFactory();

		// If the user cannot be read, the flag stays false, and every entry is added with
		// non-selectable ones hidden.
		try {
			mIsDefaultingUser = controller.getCEWE().getModule(CWMXTCIService.class).getXTCI().getUser().getContent()
					.getDefaultingUser().isValue();
		} catch (XTCIServiceException | XTCIException e) {
			Log.i(ViewPayment.class.getSimpleName(), "Not able to get user!");
		}

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		// Adapter construction and loading run off the main thread; the view stays empty until
		// initUI fills it.
		GCD.submit("init-adapter", new Callable<AdapterPayment>() {
			@Override
			public AdapterPayment call() throws Exception {

				return new AdapterPayment(mResources,
						mController,
						cartState,
						allowedPayments,
						preselected,
						mRemovePaymentAtStore,
						new AdapterPayment.ErrorHandler() {
							@Override
							public boolean retryOnError(final Throwable ex) {
								// Runs on the loader thread, shows the dialog on the main thread,
								// then blocks until the user answers.
								final ConditionalBoolean retry = new ConditionalBoolean();
								main.run(() -> Dlg.fixShowError(getContext(), DSErr.auto(ex), () -> retry.set(true), abort -> {
									if (abort) {
										retry.set(false);
									}
								}, Optional.none()));
								try {
									// waits for the user's choice in the error dialog
									if (retry.get()) {
										return true;
									}
									else {
										// Abort reports a critical failure to the checkout and
										// lets the adapter give up with an empty list.
										expressCheckout.onCritFail(ex);
									}
								} catch (InterruptedException e) {
								}
								// An interrupt while waiting also counts as giving up.
								return false;
							}
						});
			}
		}).addCallback(new PostFutureCallback<AdapterPayment>() {
			@Override
			protected void onCompleted(AdapterPayment adapter) {
				initUI(adapter);
			}

			@Override
			protected void onFailed(Throwable throwable) {
				// On failure, only a log entry is written and the view stays empty.
				LoggerFactory.getLogger(getClass()).error("failed to init payment adapter", throwable);
			}
		});
	}

	private void initUI(final AdapterPayment adapter) {

		mAdapter = adapter;

		// isLoaded blocks, so the wait happens on a forked thread and only the view building is
		// posted to the main thread.
		Forked.forkRun(() -> {
			try {
				mAdapter.isLoaded();
			} catch (InterruptedException e) {
				return;
			}

			main.run(() -> {
				// Clears earlier content so that a rebuild after a configuration change does not
				// duplicate buttons.
				removeAllViews();
				int padding = UIProperties.GetPadding();

				mPaymentSelector = new RadioGroup(getContext());
				mPaymentSelector.setOrientation(RadioGroup.VERTICAL);
				mPaymentSelector.setPadding(padding,
						padding * 3,
						padding * 3,
						padding);

				addView(mPaymentSelector, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				// radios that are not possible are not visible
				for (int i = 0; i < mAdapter.getCount(); i++) {
					// defaulting users only get the selectable payment options
					if ((this.mIsDefaultingUser && mAdapter.getItem(i).isSelectable == true) || (this.mIsDefaultingUser == false)) {
						// Users who are not defaulting also get non-selectable entries, which are
						// added but set to GONE.
						RadioButtonWithTitle item = new RadioButtonWithTitle(getContext());
						// The id is the adapter position, and the listener stores that position as
						// mSelectedPosition.
						item.setId(i);
						item.setText(mAdapter.getItem(i).getDescription());
						item.setVisibility(mAdapter.getItem(i).isSelectable() ? VISIBLE : GONE);
						item.setTitle(mAdapter.getItem(i).getName() + " " + mAdapter.getItem(i).getPriceTag());

						item.setPadding(padding, padding, padding, padding);

						final int position = i;
						// Set before the preselection below, so checking the preselected button
						// already records its position.
						item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									mSelectedPosition = position;
									// Keeps only one titled button checked at a time within the
									// group.
									uncheckAllRadioButtonsExceptId(item);
								}
							}
						});
						// getPreselected rescans the adapter on every pass of the loop.
						if (i == mAdapter.getPreselected()) {
							item.setChecked(true);
						}
						Display display = mController.getActivity().getWindowManager().getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);
						int width = size.x;

						// The width is the smaller of the screen width divided by 1.25 and 470
						// dip. For example, a 1080 pixel wide screen gives 864 pixels unless 470
						// dip converts to fewer.
						LayoutLinear.LayoutParams body = new LayoutLinear.LayoutParams((int) Math.min(((float) width) / 1.25f, UIProperties.dipToPix(470)), LayoutParams.WRAP_CONTENT);
						mPaymentSelector.addView(item, body);
					}
				}
			});
		});
	}

	/**
	 * Walks every child of the group and unchecks each titled button except the given one.
	 */
	final void uncheckAllRadioButtonsExceptId(RadioButtonWithTitle btnWithTitle) {
		for (int i = 0; i < mPaymentSelector.getChildCount(); i++) {
			View child = mPaymentSelector.getChildAt(i);
			if (child instanceof RadioButtonWithTitle && child != btnWithTitle)
				((RadioButtonWithTitle) child).setChecked(false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the buttons for the new configuration from the already loaded adapter.
		removeAllViews();
		if (mAdapter != null) {
			initUI(mAdapter);
		}
	}

	public Payment getPaymentSelected() {
		// Returns null until the UI exists, and also while no button has been checked.
		if (mPaymentSelector == null || mSelectedPosition < 0) {
			return null;
		}
		// The stored position is an adapter index, so the adapter's entry at that index gives the
		// payment.
		return mAdapter.getItem(mSelectedPosition).getPayment();
	}
}
