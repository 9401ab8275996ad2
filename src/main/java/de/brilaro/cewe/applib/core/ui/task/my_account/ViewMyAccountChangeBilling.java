/*
 * Shows the customer's billing address and opens the address form to change it. The constructor
 * builds a text line and an edit button, then calls load(). load() asks the service for the
 * address in the background, shows it and reports its country to analytics. edit() opens the form
 * with the address last loaded. A saved or deleted address leads to another load(), so the text
 * always follows the service.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address.DialogAddress;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.core.concurrent.PostFutureCallback;

import std.Result;
import std.concurrent.Exec;

/**
 * The account page of the billing address: shows it, and changes it through the address form.
 */
public class ViewMyAccountChangeBilling extends FrameLayout {

    /**
     * The analytics user property of the billing address: its country.
     */
    static final String PROPERTY_BILLING_COUNTRY = "billing_country";

    private final XTCIService mService;
    private final TextView mAddressText;
    private final Runnable mOnError;
    private final Runnable mOnSuccess;
    /**
     * The last loaded address, or null while none is loaded or the service gave an empty one;
     * edit() hands it to the form, so null opens the form to add an address.
     */
    private Address mAddress;

    public ViewMyAccountChangeBilling(final Context context, final XTCIService service, final Runnable onError, final Runnable onSuccess) {
        super(context);
        mService = service;
        mOnError = onError;
        mOnSuccess = onSuccess;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = UIProperties.GetMargin() * 2;
        layout.setPadding(pad, pad, pad, pad);
        mAddressText = new TextView(context);
        layout.addView(mAddressText);
        Button edit = new Button(context);
        edit.setText(R.string.dlg_edit_address);
        // The click reads mAddress when it happens, so it uses whatever load() last stored.
        edit.setOnClickListener(v -> edit());
        layout.addView(edit);
        addView(layout);

        // The text stays empty until the service answers.
        load();
    }

    /**
     * Hands the billing address's country to analytics as a user property.
     */
    public static void trackUserProperties(Context context, Address address) {
        // An address without a country sets no property at all rather than an empty one.
        if (address != null && address.getIsoCountry() != null && !address.getIsoCountry().isEmpty()) {
            AbsApplicationCewe.getAnalytics(context).setUserProperty(PROPERTY_BILLING_COUNTRY, address.getIsoCountry());
        }
    }

    private void load() {
        mService.getBillingAddressAsync().addCallback(new PostFutureCallback<Address>() {
            @Override
            protected void onCompleted(Address address) {
                // no address is no address: the form then opens to add one
                mAddress = address == null || address.isEmpty() ? null : address;
                if (mAddress == null) {
                    mAddressText.setText(R.string.dlg_edit_address);
                    return;
                }
                trackUserProperties(getContext(), address);
                // The name is shown first and replaced by the formatted address only if formatting
                // succeeds; on failure the name stays.
                mAddressText.setText(address.getFirstname() + " " + address.getLastname());
                DialogAddress.getFlatAddress(UIController.getInstance(getContext()), address, AddressType.BILLING_PRIVATE_MAIL)
                        .whenDone(Exec.inMain(), r -> {
                            if (r.isOk()) {
                                mAddressText.setText(r.get());
                            }
                            return Result.none();
                        });
            }

            @Override
            protected void onFailed(Throwable t) {
                // The error callback is optional and runs after the dialog is shown.
                DefaultFutureManager.showExceptionDialog(getContext(), t, null, null, null);
                if (mOnError != null) {
                    mOnError.run();
                }
            }
        });
    }

    private void edit() {
        DialogAddress.showBilling(getContext(), mAddress, new DialogAddress.ListenerAddress() {
            @Override
            public void onAddressChanged(Long newAddressId) {
                // The new address id is not used; load() fetches the address again, and the
                // success callback runs after the reload starts, not after it ends.
                main.run(() -> {
                    load();
                    if (mOnSuccess != null) {
                        mOnSuccess.run();
                    }
                });
            }

            @Override
            public void onCancel(Dialog dialog) {
                // Cancelling keeps the shown address, because nothing was changed.
                dialog.dismiss();
            }

            @Override
            public void onDelete(Address address, Dialog dialog) {
                // After a delete the reload may find no address, and the text then falls back to
                // the edit prompt.
                dialog.dismiss();
                load();
            }
        }, false);
    }
}
