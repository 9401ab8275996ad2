/*
 * Rebuilds the overview as one scrolling column of plain text views and buttons from each model
 * handed to setModel, with the buy bar pinned below it. The edit buttons open the checkout steps
 * (address, payment, delivery and store). A confirmed step reaches the owner through
 * ViewExpressCheckoutListener.onUpdate, and the owner's next setModel call replaces every row. The
 * buy button's state is always gated by isComplete on the current model. Only address dialogs are
 * kept in mOpenStep, which lets closeOpenStep dismiss them.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address.DialogAddress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelAddress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment.DialogPayment;
import de.brilaro.cewe.applib.core.ui.task.my_account.ViewMyAccountSelectFilial;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.CartChanges;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.DialogDelivery;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;

import std.Result;
import std.concurrent.Exec;

/**
 * The overview of the express checkout: the cart with its total, who orders, the billing address,
 * where the order goes (shipping address or store), the way to pay, and the buy button. Each part
 * that the user can change opens its checkout step; a confirmed change asks the listener to
 * calculate the checkout again. The buy button is enabled once everything an order needs is there,
 * and disabled by a click until {@link #setBuyEnabled(boolean)} enables it again.
 */
public class ViewExpressCheckout extends LinearLayout {

    /**
     * Hears the buy button.
     */
    public interface BuyListener {
        /**
         * @param calculatedCart the cart as the checkout calculated it
         */
        void onBuyNow(CartOrderpartsCalculations calculatedCart);
    }

    /**
     * Hears what the overview needs from its screen.
     */
    public interface ViewExpressCheckoutListener {
        /**
         * A checkout step has closed and may have changed the action bar.
         */
        void onActionBarNeedsReset();

        /**
         * The cart's settings changed, the checkout is to be calculated again.
         */
        void onUpdate();

        /**
         * The user left the login of the checkout.
         */
        void onCancelLogin();

        /**
         * The checkout is to start anew (a new screen of it).
         */
        void reenterExpressCheckout();
    }

    private final UIController<?> mController;
    private final ExpressCheckout mExpressCheckout;
    /**
     * When true, showAddress adds a line saying the address is unverified under any shown address
     * whose getError() is non-null.
     */
    private final boolean mShowUnverifiedDataHints;
    private final LinearLayout mContent;
    private final ViewRaisedButtonBottomBar mBuyBar;
    private BuyListener mBuyListener;
    private ViewExpressCheckoutListener mListener;
    /**
     * The last model passed to setModel, null before the first. canHideWait, setBuyEnabled and
     * isComplete treat null as nothing to show or buy. The edit methods read it unchecked, since
     * their buttons exist only after setModel has set it.
     */
    private ModelExpressCheckout mModel;
    /**
     * Holds only the billing or shipping address dialog. The payment, delivery and store steps are
     * not stored, so closeOpenStep does not reach them.
     */
    private Dialog mOpenStep;

    public ViewExpressCheckout(UIController<?> controller, ExpressCheckout expressCheckout, boolean showUnverifiedDataHints) {
        super(controller.getContext());
        mController = controller;
        mExpressCheckout = expressCheckout;
        mShowUnverifiedDataHints = showUnverifiedDataHints;
        setOrientation(VERTICAL);

        ScrollView scroll = new ScrollView(getContext());
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(VERTICAL);
        int padding = UIProperties.GetPadding() * 2;
        mContent.setPadding(padding, padding, padding, padding);
        scroll.addView(mContent);
        // Height 0 with weight 1 gives the scroll view all the height the buy bar leaves, so the
        // bar stays at the bottom however long the list grows.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mBuyBar = new ViewRaisedButtonBottomBar(getContext());
        mBuyBar.setNextButtonText(getContext().getString(R.string.buy_button));
        // The bar starts disabled; setModel enables it once the first calculated checkout is
        // complete.
        mBuyBar.setActionButtonEnabled(false);
        mBuyBar.setNextButtonClickListener(v -> buy());
        mBuyBar.showWithoutTransition();
        addView(mBuyBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnBuyNowClickListener(BuyListener listener) {
        mBuyListener = listener;
    }

    public void setListener(ViewExpressCheckoutListener listener) {
        mListener = listener;
    }

    /**
     * @return true once there is a checkout to show, so the wait state may give way to it
     */
    public boolean canHideWait() {
        return mModel != null;
    }

    public void setBuyEnabled(boolean enabled) {
        // Enabling passes through isComplete, so setBuyEnabled(true) leaves the button disabled
        // while there is no model or the model lacks a login, billing address, payment or needed
        // store.
        mBuyBar.setActionButtonEnabled(enabled && isComplete(mModel));
    }

    /**
     * Shows the checkout as calculated.
     */
    public void setModel(ModelExpressCheckout model) {
        mModel = model;
        // Every row is created anew from this model. A formatted address still pending from an
        // earlier call then lands on a text view that is no longer shown.
        mContent.removeAllViews();

        TextView cartTitle = addTitle(getContext().getString(R.string.nav_checkout));
        cartTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        for (ModelProject project : model.getModelCart().getProjects()) {
            // Quantity 2, title "Album" and no price give "2× Album". With a price, two spaces and
            // the formatted amount follow.
            addText(project.getQuantity() + "\u00d7 " + project.getTitle()
                    + (project.getPrice() != null ? "  " + Formatter.formatMoney(getContext(), project.getPrice()) : ""));
        }
        String total = getContext().getString(R.string.checkout_total) + " " + Formatter.formatMoney(getContext(), model.getModelCart().getTotal());
        addText(total).setTypeface(Typeface.DEFAULT_BOLD);
        // The same total appears in the list and beside the buy button.
        mBuyBar.setPriceText(Formatter.formatMoney(getContext(), model.getModelCart().getTotal()));

        // The change-user row appears only for a logged-in login model, since changeUser logs out.
        if (model.getLogin() != null && model.getLogin().isLoggedIn()) {
            addText(getContext().getString(R.string.checkout_logged_in_as, model.getLogin().getLogin()));
            addButton(R.string.checkout_change_user, this::changeUser);
        }

        addTitle(getContext().getString(R.string.bill_adress));
        showAddress(model.getAddressBilling(), AddressType.BILLING_PRIVATE_MAIL);
        addButton(R.string.button_edit, this::editBilling);

        DeliveryType delivery = model.getCartState().getDeliveryType();
        // The delivery choice is shown only when the pick-up model says it is choosable. The
        // dialog gets the offered types and the current one, and changed() runs on confirmation.
        if (model.getmModelPickupPoint() != null && model.getmModelPickupPoint().isChoosable()) {
            addTitle(getContext().getString(R.string.checkout_delivery_title));
            addText(Formatter.formatDeliveryType(getContext(), mController.getCEWE().getModule(CWMResources.class).getFactory(), delivery));
            addButton(R.string.button_edit, () -> DialogDelivery.show(mController, model.getmModelPickupPoint().getOffered(), delivery, this::changed));
        }

        // A pick-up replaces the shipping address with the store, or with a prompt to choose one
        // when the model has no store.
        if (delivery == DeliveryType.POINT_OF_SALES) {
            addTitle(getContext().getString(R.string.delivery_point_of_sales));
            StoreLocation store = model.getStoreLocation() != null ? model.getStoreLocation().getStore() : null;
            if (store != null) {
                addText(store.getName().getValue());
            } else {
                addText(getContext().getString(R.string.locfinder_select_shop));
            }
            // The button only constructs the store picker with the order service. It passes
            // changed as the callback for a chosen store and an empty action as the other
            // callback.
            addButton(R.string.button_edit, () -> new ViewMyAccountSelectFilial(getContext(),
                    mController.getCEWE().getModule(CWMXTCIService.class).getXTCI(), null, this::changed, () -> { }));
        } else {
            addTitle(getContext().getString(R.string.sc_title_shipping_address));
            // The calculation marks the shipping address as same-as-billing when no separate
            // shipping address matched the cart. A single line then stands in for repeating the
            // billing address.
            if (model.getAddressShipping() != null && model.getAddressShipping().isSameAsBilling()) {
                addText(getContext().getString(R.string.checkout_send_to_billing_address));
            } else {
                showAddress(model.getAddressShipping(), AddressType.SHIPPING_PRIVATE_MAIL);
            }
            addButton(R.string.button_edit, this::editShipping);
        }

        addTitle(getContext().getString(R.string.payment));
        if (model.getPayment() != null && model.getPayment().getPayment() != null) {
            addText(model.getPayment().getName());
        } else {
            addText(getContext().getString(R.string.alert_choose_payment));
        }
        addButton(R.string.button_edit, this::editPayment);

        // Completeness alone sets the button, so a new model re-enables it even after a click in
        // buy() disabled it.
        mBuyBar.setActionButtonEnabled(isComplete(model));
    }

    /**
     * An order needs a login, a billing address, a way to pay and, for a pick-up, a store.
     */
    private static boolean isComplete(ModelExpressCheckout model) {
        // Logged in, billing address present, payment chosen and delivery by shipping gives true,
        // with or without a store. The same with POINT_OF_SALES and no store gives false.
        return model != null
                && model.getLogin() != null && model.getLogin().isLoggedIn()
                && model.getAddressBilling() != null && model.getAddressBilling().getAddress() != null
                && model.getPayment() != null && model.getPayment().getPayment() != null
                && (model.getCartState().getDeliveryType() != DeliveryType.POINT_OF_SALES
                || (model.getStoreLocation() != null && model.getStoreLocation().getStore() != null));
    }

    private void buy() {
        // The check runs again at click time because the model may have changed since the button
        // was enabled.
        if (mBuyListener != null && isComplete(mModel)) {
            // Disabling before notifying keeps a second tap from starting another order until
            // setBuyEnabled or a new model enables it again.
            mBuyBar.setActionButtonEnabled(false);
            // The order is built from the cart held by the model's cart state, the one whose
            // prices the overview shows.
            mBuyListener.onBuyNow(new CartOrderpartsCalculations(mModel.getCartState().getCart()));
        }
    }

    private void showAddress(ModelAddress model, AddressType type) {
        // A null model and a model without an address both show the same prompt text instead of an
        // address.
        final Address address = model != null ? model.getAddress() : null;
        if (address == null) {
            addText(getContext().getString(R.string.dlg_edit_address));
            return;
        }
        // The name shows at once and is replaced by the formatted address when that arrives
        // successfully. On failure the name stays.
        final TextView text = addText(address.getFirstname() + " " + address.getLastname());
        // Exec.inMain delivers the result on the main thread, which setting the text view's text
        // needs.
        DialogAddress.getFlatAddress(mController, address, type).whenDone(Exec.inMain(), r -> {
            if (r.isOk()) {
                text.setText(r.get());
            }
            return Result.none();
        });
        if (mShowUnverifiedDataHints && address.getError() != null) {
            addText(getContext().getString(R.string.checkout_address_unverified));
        }
    }

    /**
     * Logs the user out; the checkout then starts anew and asks for a login.
     */
    private void changeUser() {
        // Buying stays off while the logout runs, because the shown login is about to become
        // invalid.
        mBuyBar.setActionButtonEnabled(false);
        mController.getCEWE().getModule(CWMXTCIService.class).getXTCI().logoutAsync().addCallback(new PostFutureCallback<Void>() {
            @Override
            public void onFinished() {
                if (mListener != null) {
                    // Once the logout future finishes, the owner starts the checkout anew, and the
                    // calculation then reports the missing login.
                    mListener.reenterExpressCheckout();
                }
            }
        });
    }

    private void editBilling() {
        Address billing = mModel.getAddressBilling() != null ? mModel.getAddressBilling().getAddress() : null;
        // The billing step gets a StepListener without CartChanges, so saving writes nothing to
        // the cart here and only asks for a new calculation.
        mOpenStep = DialogAddress.showBilling(getContext(), billing, new StepListener(null), false);
    }

    private void editShipping() {
        ModelAddress shipping = mModel.getAddressShipping();
        // When orders ship to the billing address, the dialog gets null instead of the billing
        // address, so it does not open pre-filled with the billing data.
        Address address = shipping != null && !shipping.isSameAsBilling() ? shipping.getAddress() : null;
        // Collects the cart's new shipping address; StepListener commits it when the user saves.
        CartChanges changes = new CartChanges(mController.getCEWE().getModule(CWMCart.class));
        mOpenStep = DialogAddress.showShipping(getContext(), changes, address, new StepListener(changes), false, address == null);
    }

    private void editPayment() {
        Payment preselected = mModel.getPayment() != null ? mModel.getPayment().getPayment() : null;
        // The dialog receives the cart state and the current payment to preselect. Cancel only
        // resets the action bar, while a valid choice also asks for a new calculation.
        DialogPayment.show(mController, mModel.getCartState(), preselected, new DialogPayment.ListenerPayment() {
            @Override
            public void onCancel() {
                actionBarNeedsReset();
            }

            @Override
            public void onValid() {
                actionBarNeedsReset();
                changed();
            }
        }, true, mExpressCheckout);
    }

    /**
     * Dismisses a checkout step that is open, e.g. when the screen's activity pauses.
     */
    public void closeOpenStep() {
        // The isShowing check skips a dialog already closed; the field is cleared in both cases.
        if (mOpenStep != null && mOpenStep.isShowing()) {
            mOpenStep.dismiss();
        }
        mOpenStep = null;
    }

    private void actionBarNeedsReset() {
        if (mListener != null) {
            mListener.onActionBarNeedsReset();
        }
    }

    private void changed() {
        if (mListener != null) {
            mListener.onUpdate();
        }
    }

    /**
     * Closes an address step: a saved address (the shipping one, given) is written to the cart
     * and the checkout calculated again.
     */
    private final class StepListener implements DialogAddress.ListenerAddress {
        private final CartChanges mChanges;

        StepListener(CartChanges changes) {
            mChanges = changes;
        }

        @Override
        public void onAddressChanged(Long newAddressId) {
            // Only the shipping step writes to the cart. The commit comes before changed(), so the
            // calculation it triggers reads the new address from the cart.
            if (mChanges != null) {
                mChanges.setShippingAddress(newAddressId).commit();
            }
            // Unlike onCancel and onDelete, this path does not dismiss the dialog itself; it only
            // forgets it.
            mOpenStep = null;
            actionBarNeedsReset();
            changed();
        }

        @Override
        public void onCancel(Dialog dialog) {
            dialog.dismiss();
            mOpenStep = null;
            actionBarNeedsReset();
        }

        @Override
        public void onDelete(Address address, Dialog dialog) {
            // A deleted address may be the one the cart uses, so the checkout is calculated again.
            dialog.dismiss();
            mOpenStep = null;
            actionBarNeedsReset();
            changed();
        }
    }

    private TextView addTitle(String title) {
        TextView text = addText(title);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        // The top padding separates each section from the one above it.
        text.setPadding(0, UIProperties.GetPadding() * 2, 0, 0);
        return text;
    }

    private TextView addText(String s) {
        TextView text = new TextView(getContext());
        text.setText(s);
        mContent.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    private void addButton(int textRes, Runnable onClick) {
        Button button = new Button(getContext());
        button.setText(textRes);
        // Adapts the Runnable to a click listener, ignoring the clicked view.
        button.setOnClickListener((View v) -> onClick.run());
        mContent.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
