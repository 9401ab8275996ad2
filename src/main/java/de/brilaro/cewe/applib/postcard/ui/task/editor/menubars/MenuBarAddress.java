/*
 * Menu bar for a postcard address area that lets the user enter the recipient. Both the button and
 * edit open a fullscreen dialog holding a ViewAddressPostcard form and an OK button, prefilled
 * from the selected area unless that area holds a placeholder address. OK validates the form and
 * copies it into a new Address. If the online check is switched off in config, it reports the
 * address as Trusted at once; otherwise it sends an asynchronous address check whose result
 * chooses Verified or Trusted, or opens a recommendation dialog that runs the OK flow again when
 * done. mDlgAddress is the shared state: it is non-null while the dialog shows, stops a second
 * dialog from opening, and makes late check results be ignored once the dialog is gone.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor.menubars;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.cewe.applib.core.GlobalConfig;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.AbsMenuBar;
import de.brilaro.cewe.applib.postcard.R;
import de.brilaro.cewe.postcard.UtilPostcard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.AddressCheckResponseContent;
import de.brilaro.cewe.xtci.model.AddressError;
import de.brilaro.cewe.xtci.model.Addresses;
import de.brilaro.cewe.xtci.model.ErrorCode;
import de.brilaro.cewe.xtci.model.Head;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The generic type ties the inherited mSelectedArea to an address-carrying HTML area.
 */
class MenuBarAddress extends AbsMenuBar<AreaHtmlWithAddress> {

    /**
     * Set from show() and cleared only in the dismiss listener.
     */
    private Dialog mDlgAddress;
    /**
     * May stay null, in which case a confirmed address only closes the dialog.
     */
    private MenuBarAddressListener mListenerPostcardAddress;

    public MenuBarAddress(UIS_Editor contentActivity, CWProject<? extends ProjectDocument> project) {
        super(contentActivity, project);
        addButton(R.drawable.icon_content_edit, R.string.dlg_edit_address)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddressDialog();
                    }
                });
    }

    @Override
    protected void edit() {
        openAddressDialog();
    }

    private void openAddressDialog() {
        // A second tap while the dialog is open does nothing, so dialogs never stack.
        if (mDlgAddress != null) {
            return;
        }
        final int padding = UIProperties.GetPadding();

        LinearLayout mainFrame = new LinearLayout(getContext());
        mainFrame.setOrientation(LinearLayout.VERTICAL);
        mainFrame.setPadding(padding, padding, padding, padding);

        final ViewAddressPostcard viewAddressPostcard = new ViewAddressPostcard(getContext());
        mainFrame.addView(viewAddressPostcard, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button okButton = (Button) LayoutInflater.from(getContext()).inflate(
                de.brilaro.cewe.applib.core.R.layout.raised_button,
                mainFrame,
                false);
        okButton.setText(de.brilaro.cewe.applib.core.R.string.libcewe1_formtrustme_use_address);
        okButton.setPadding(0, UIProperties.GetMargin(), 0, UIProperties.GetMargin());
        LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        okButtonParams.setMargins(0, UIProperties.dipToPix(10), 0, 0);

        mainFrame.addView(okButton, okButtonParams);

        Address address = mSelectedArea.getAddress();

        // A placeholder address is not copied in, so the user starts from empty fields.
        if (!mSelectedArea.isPlaceholderAddress()) {
            viewAddressPostcard.setForm(address);
        }
        okButton.setOnClickListener(view -> onClickOkButton(viewAddressPostcard));
        FullscreenDialogBuilder builder;
        String title = getResources().getString(R.string.adr_postcard_enter_address);
        builder = UtilDialog.createFullscreenWrapped(mController, mainFrame, title, 0.8f);
        // The action bar's OK slot becomes an address book button, and the next listener opens the
        // address book as well.
        builder.setCustomActionBarOkButton(viewAddressPostcard.createActionBarOpenAddressBookButton());
        builder.setNextButtonListener(dialog -> viewAddressPostcard.openAddressbook());
        builder.setBackButtonListener(dialog -> {
            if (mDlgAddress != null) {
                mDlgAddress.dismiss();
            }
        });
        // Clears the field whatever the dismiss cause, so a new dialog can open and a pending
        // check result returns early.
        builder.setOnDismissListener((dialog, cause) -> {
            mDlgAddress = null;
        });
        mDlgAddress = builder.create().show();
    }

    /**
     * Writes the address fields to the debug log; null fields show as "null" through string
     * concatenation.
     */
    private void printAddressPostcard(Address adr) {

        String street = adr.getStreet();
        String citypart = adr.getCityPart();
        String city = adr.getCity();
        String zip = adr.getZip();
        String country = adr.getCountry();
        String isoCountry = adr.getIsoCountry();
        String stateProvince = adr.getStateProvince();
        String layout = adr.getLayout();
        String COMPONENT_ADDRESS_INFO = "### Address on postcard >>>";
        Log.d(MenuBarAddress.class, COMPONENT_ADDRESS_INFO + "   street:" + street + ", citypart:" + citypart
                + ", city:" + city + ", zipcode:" + zip + ", country:" + country + ", iso:" + isoCountry
                + ", province:" + stateProvince + ", layout:" + layout);
    }

    private void onClickOkButton(final ViewAddressPostcard viewAddressPostcard) {
        // On a failed validation the form has already marked its errors and set the focus order,
        // so nothing else happens.
        if (!viewAddressPostcard.formValidates()) {
            return;
        }
        // A fresh Address on each attempt, so a retry started by the recommendation dialog reads
        // the updated form.
        final Address adrPPM = new Address();
        viewAddressPostcard.getForm(adrPPM);

        printAddressPostcard(adrPPM);

        // Read before the asynchronous call because the completion callback needs it after the
        // form may have changed.
        final boolean isAddressInKeyaccountCountries = viewAddressPostcard.isAddressInKeyaccountCountries();

        if (GlobalConfig.DISABLE_POSTCARD_ONLINE_ADDRESS_CHECK) {
            // With the online check disabled there is no network call, and the address is always
            // reported as Trusted.
            mDlgAddress.dismiss();
            if (mListenerPostcardAddress != null) {
                mListenerPostcardAddress.onAddAddress(adrPPM, viewAddressPostcard.getCurrentLocale(), AddressEnums.Status.Trusted);
            }
            return;
        } else {
            de.brilaro.cewe.xtci.model.Address addr = UtilPostcard.convertAddresses(adrPPM);
            // Null fields become empty strings before the address is sent to the check service.
            addr.fillNullWithEmptyStrings();
            mController.getFutureManager()
                    .prepare(mController.getCEWE().getModule(CWMXTCIService.class).getXTCI().checkAddressAsync(addr))
                    .setThrowableInterceptor(new FutureManager.FailedFutureInterceptor() {
                        @Override
                        public boolean intercept(ListenableFuture<?> future, Throwable e) {
                            // The failure may be an XTCIException or wrap one as its cause.
                            // Returning true marks it handled after markOnException opened a
                            // recommendation dialog; false hands it back to the future manager.
                            if (e instanceof XTCIException) {
                                if (viewAddressPostcard.markOnException((XTCIException) e,
                                        () -> onClickOkButton(viewAddressPostcard))) {
                                    return true;
                                }
                            }
                            return e.getCause() instanceof XTCIException && viewAddressPostcard.markOnException((XTCIException) e.getCause(),
                                    () -> onClickOkButton(viewAddressPostcard));
                        }
                    })
                    .attach()
                    .addCallback(new PostFutureCallback<AddressError>() {
                        @Override
                        protected void onCompleted(final AddressError addressError) {
                            // The dialog was closed while the check ran, so the result is dropped.
                            if (mDlgAddress == null) {
                                return;
                            }
                            // Code 0 means the check passed. The status is Verified if the
                            // selected country is in the article provider's country list,
                            // otherwise Trusted.
                            if (addressError.getCode() == 0) {
                                AddressEnums.Status addrStatus = (isAddressInKeyaccountCountries) ? AddressEnums.Status.Verified : AddressEnums.Status.Trusted;
                                mDlgAddress.dismiss();
                                if (mListenerPostcardAddress != null) {
                                    mListenerPostcardAddress.onAddAddress(adrPPM, viewAddressPostcard.getCurrentLocale(), addrStatus);
                                }
                            } else if (viewAddressPostcard.isTrusted()) {
                                AddressEnums.Status addrStatus = AddressEnums.Status.Trusted;
                                mDlgAddress.dismiss();
                                if (mListenerPostcardAddress != null) {
                                    mListenerPostcardAddress.onAddAddress(adrPPM, viewAddressPostcard.getCurrentLocale(), addrStatus);
                                }
                            } else {// the AddressCheck response is no exception and won't be considered
                                // so we have to bring up the recommendation dialog manually
                                AddressCheckResponse response = new AddressCheckResponse();
                                // Wraps the error in a made-up response whose first and only
                                // address carries it, so markOnException takes its address-list
                                // branch and offers the streets, cities and zips from the error.
                                response.setContent(new AddressCheckResponseContent());
                                Addresses addresses = new Addresses();
                                response.getContent().setAddresses(addresses);
                                addresses.setAddresses(new ArrayList<>());
                                addresses.getAddresses().add(new de.brilaro.cewe.xtci.model.Address());
                                addresses.getAddresses().get(0).setError(addressError);
                                addresses.getAddresses().get(0).getError().setStreets(addressError.getStreets());
                                addresses.getAddresses().get(0).getError().setCities(addressError.getCities());
                                addresses.getAddresses().get(0).getError().setZips(addressError.getZips());
                                response.setHead(new Head());
                                // The check's error code goes into the head with an empty error
                                // text.
                                response.getHead().setErrorcode(new ErrorCode(addressError.getCode()));
                                response.getHead().setErrortext(new InnerElementString(""));
                                XTCIException xtciException = new XTCIException(response, null);
                                // The retry action runs onClickOkButton again, which validates and
                                // checks the form as edited in the recommendation dialog.
                                viewAddressPostcard.markOnException(xtciException, () -> onClickOkButton(viewAddressPostcard));
                            }
                        }
                    });
        }
    }

    public void setListenerPostcardAddress(MenuBarAddressListener listener) {
        mListenerPostcardAddress = listener;
    }

    /**
     * Receives the confirmed address, the form's current locale and the status chosen by the
     * check.
     */
    public interface MenuBarAddressListener {
        void onAddAddress(Address adrPPM, Locale currentLocale, AddressEnums.Status status);
    }
}
