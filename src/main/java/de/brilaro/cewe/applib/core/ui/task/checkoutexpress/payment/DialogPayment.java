/*
 * Shows the payment selection as a full-screen dialog around a ViewPayment and turns the user's
 * choice into cart settings. The next button writes the selected method, card type and online
 * transfer method into the cart properties and then reports onValid. When the dialog is
 * cancelable, the back button reports onCancel. A shared reference holds the cancel action: button
 * paths clear it before dismissing, and the dismiss listener runs it only if it is still set, so a
 * button path and the dismiss listener never both report.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.payment;

import android.content.Context;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.ExpressCheckout;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;
import de.brilaro.cewe.applib.core.utils.Runnables;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.core.math.Vec2i;

import java.util.concurrent.atomic.AtomicReference;

public class DialogPayment {


    public interface ListenerPayment {

        /**
         * called if the cancel action is requested
         */
        public void onCancel();

        /**
         * called if a valid values has been set
         */
        public void onValid();
    }

    /**
     * Shows a hint and keeps the dialog open when nothing is selected. This includes the time
     * before the payment view has built its radio buttons.
     */
    private static boolean checkPayment(ViewPayment viewPayment) {
        if (viewPayment.getPaymentSelected() == null) {
            DialogBuilderFactory.showMessageDialog(viewPayment.getContext(), null, TextRes.from(R.string.alert_choose_payment)).show();
            return false;
        }
        return true;
    }

    /**
     * @param preselected  may be null
     */
    public static void show(UIController uiController, CartState cartState, Payment preselected, final ListenerPayment listener, boolean cancelable, ExpressCheckout checkout) {

        // The view starts loading payments in the background as soon as it is constructed.
        final ViewPayment viewPayment = new ViewPayment(uiController, cartState, preselected, checkout);

        final FullscreenDialogBuilder builder = UtilDialog.createOptionalFullscreenWrapped(uiController,
                viewPayment,
                uiController.getResources().getString(R.string.payment),
                0.8f,
        new DialogBuilderContent.SizeSpec() {
            // Passes the offered width and height through unchanged. The limits below are given in
            // dip and converted to pixels.
            @Override
            public Vec2i getSpec(Context ctx, int difX, int dify) {
                return new Vec2i(difX, dify);
            }

            @Override
            public Integer getContentMinWidth() {
                return UIProperties.dipToPix(300);
            }

            @Override
            public Integer getContentMinHeight() {
                return UIProperties.dipToPix(200);
            }

            public Integer getContentMaxWidth() {
                return UIProperties.dipToPix(350);
            }

            public Integer getContentMaxHeight() {
                return UIProperties.dipToPix(700);
            }
        });

        // holds the cancel action; cleared once a button action has closed the dialog
        final AtomicReference<Runnable> cancelRunnable = new AtomicReference<Runnable>(listener::onCancel);


        // Buttons must not close the dialog on their own, so a failed checkPayment leaves it open.
        builder.setAutoDismiss(false);
        builder.setNextButtonListener(dialog -> {
            if (checkPayment(viewPayment)) {
                final Payment paymentSelected = viewPayment.getPaymentSelected();
                final CEWECartProperties cartProperties = uiController.getCEWE().getModule(CWMCart.class).getProperties();
                // All three values are copied from the same selected payment; card type and
                // transfer method may be null.
                cartProperties.setPaymentMethod(paymentSelected.getMethod());
                cartProperties.setCreditCardType(paymentSelected.getCreditCard());
                cartProperties.setOnlineTransferMethod(paymentSelected.getOnlineTransferMethod());
                listener.onValid();
                // Cleared before dismissing so that the dismiss listener does not also report a
                // cancel.
                cancelRunnable.set(null);
                uiController.postIn(10, dialog::dismiss);
            }

        });

        builder.setBackButtonListener(dialog -> {
            // When the dialog is not cancelable, the back button does nothing.
            if (cancelable) {
                listener.onCancel();
                cancelRunnable.set(null);
                uiController.postIn(10, dialog::dismiss);
            }
        });

        // runs the cancel action if the dialog is dismissed without a button action
        builder.setOnDismissListener((dialog, cancelled) -> Runnables.runIfNotNull(cancelRunnable.get()));
        builder.setCancelable(cancelable);
        builder.create().show();
    }
}
