/*
 * Form view for a postcard recipient address built on the private postcard address layout. getForm
 * and setForm move data between the form fields and an Address through the AddressFieldMappings
 * table, and getForm adds the layout kind, the ISO country and a country name in that country's
 * own language. markOnException turns a failed address check into a recommendation dialog;
 * accepting a recommendation writes the proposed street, city, zip and house number back into the
 * form and may set the trusted flag that the menu bar reads afterwards. Contacts picked from the
 * device address book can also fill the form.
 */
package de.brilaro.cewe.applib.postcard.ui.task.editor.menubars;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.ImageViewCompat;

import de.brilaro.android.core.app2.intent.IntentContact;
import de.brilaro.android.core.app2.service.ServiceIntentManager;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.form.DialogAddressRecommendations;
import de.brilaro.cewe.applib.core.ui.form.IFormValidate;
import de.brilaro.cewe.applib.core.ui.form.IFormViewModel;
import de.brilaro.cewe.applib.core.ui.form.model.FieldName;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.applib.postcard.R;
import de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.AddressError;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.core.i18n.CountryCode;

import java.util.Locale;

import std.Lang;
import std.Result;
import std.concurrent.Exec;
import std.services.Services;

public class ViewAddressPostcard extends BaseFormView implements IFormViewModel<Address>, IFormValidate {

    /**
     * False until the user accepts a recommendation flagged as trusted; cleared again at the start
     * of every markOnException.
     */
    private boolean mIsTrusted;
    public ViewAddressPostcard(Context context) {
        super(context, AddressType.POSTCARD_PRIVATE, false, false);
    }

    /**
     * With no country code the given name is returned. Otherwise a locale is built from the check
     * service's client language and the code, for example "de" and "FR" giving de_FR, and the
     * native translation is used unless it is null or just repeats the code.
     */
    private String getCountryNameInCountriesNativeLocale(final String countryname, final String countryAbbrev) {
        if (countryAbbrev == null) {
            return countryname;
        }
        String acceptLanguage = mController.getCEWE().getModule(CWMXTCIService.class)
                .getConfigurationAbstraction().getXTCIClientData().getLocale().getLanguage();
        String nativeName = mController.getCEWE().getModule(CWMResources.class).getFactory()
                .getTranslationProvider().translateToNative(
                        CountryCode.getByCode(countryAbbrev)
                        , new Locale(acceptLanguage, countryAbbrev)
                );
        if (nativeName != null && !countryAbbrev.equals(nativeName)) {
            return nativeName;
        }
        return countryname;
    }

    public boolean formValidates() {
        // Errors are cleared first so markers from an earlier attempt do not remain; on failure
        // the focus order moves to the fields with errors.
        resetErrors();
        final boolean valid = validateFields();
        if (!valid) {
            setFocusOrderOnErrors(true);
        }
        return valid;
    }

    public void getForm(final Address adr) {
        trimAddressStrings();
        // The layout becomes "company" or "private", the same values setForm checks when reading
        // an address back.
        if (!isCompanyLayoutSelected()) {
            adr.setLayout("private");
        } else {
            adr.setLayout("company");
        }
        // For every mapping, the form field named by its layoutField supplies the value written
        // into the address.
        AddressFieldMappings.get().fillPPMAddress(adr, new AddressFieldMappings.Accessor() {
            @Override
            public String getFieldValue(final AddressFieldMappings.Mapping mapping) {
                return getTrimmedOrEmptyFieldValue(FieldName.of(mapping.layoutField));
            }
        });
        // A country must be selected here; its id is stored as the ISO code and its name as the
        // native-language name.
        final Country selectedCountry = getSelectedCountry();
        adr.setCountry(getCountryNameInCountriesNativeLocale(selectedCountry.getName(), selectedCountry.getId()));
        adr.setIsoCountry(selectedCountry.getId());
    }

    /**
     * True only when the selected country's id matches a country from the article provider. A
     * lookup failure or a null along the way is printed and gives false.
     */
    public boolean isAddressInKeyaccountCountries() {
        try {
            CWMResources resourcesModule = mController.getCEWE().getModule(CWMResources.class);
            for (Country country : resourcesModule.getFactory().getArticleProvider().getCountries()) {
                if (country.getId().equals(getSelectedCountry().getId()))
                    return true;
            }
        } catch (EntityNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setForm(final Address adr) {
        resetErrors();
        // Only "company" switches the layout; any other value leaves the current layout as it is.
        if ("company".equals(adr.getLayout())) {
            setCompanyLayout(true);
        }
        AddressFieldMappings.get().receivePPMAddress(adr, new AddressFieldMappings.Setter() {
            @Override
            public void setFieldValue(final AddressFieldMappings.Mapping mapping, final String value) {
                // Mappings without a layout field have no form field and are skipped.
                if (mapping.layoutField != null) {
                    ViewAddressPostcard.this.setFieldValue(FieldName.of(mapping.layoutField), value);
                }
            }
        });
        // The country is selected by looking up the address's ISO code.
        setSelectedCountry(getFieldCountries().getByIso(adr.getIsoCountry()));
    }

    /**
     * Returns true when it takes over the error. A response with at least one address shows the
     * first address's error, or an empty one if it has none, posted to the view's queue. Otherwise
     * codes 14 or 1002 show an empty error at once. Anything else returns false and leaves the
     * error to the caller.
     */
    public boolean markOnException(final XTCIException ex, final Runnable onDone) {
        mIsTrusted = false; //reset if previously trustmeStatus was a success
        if (ex.getResponse() != null && ex.getResponse() instanceof AddressCheckResponse) {
            final AddressCheckResponse response = (AddressCheckResponse) ex.getResponse();
            if (response.getContent() != null
                    && response.getContent().getAddresses() != null
                    && response.getContent().getAddresses().getAddresses() != null
                    && response.getContent().getAddresses().getAddresses().size() > 0) {
                final AddressError found = response.getContent().getAddresses().getAddresses().get(0).getError();
                // An address entry without an error opens the dialog with an empty error.
                final AddressError addressError = found != null ? found : new AddressError();
                post(new Runnable() {
                    @Override
                    public void run() {
                        showRecommendationDialog(addressError, onDone);
                    }
                });
                return true;
            }
            if (ex.getErrorcode() == 14 || ex.getErrorcode() == 1002) {
                showRecommendationDialog(new AddressError(), onDone);
                return true;
            }
        }
        return false;
    }

    private void showRecommendationDialog(final AddressError addressError, final Runnable onDone) {
        // The form as it stands now is the dialog's starting address.
        final Address currentAddress = new Address();
        getForm(currentAddress);

        DialogAddressRecommendations.createRecommendationDialog(getContext(), addressError, currentAddress, (newAddress) -> {
            // Only street, city, zip, house number and house number addition are taken from the
            // chosen address; other fields stay as typed.
            setFieldValue(FieldName.STREET, newAddress.getStreet());
            setFieldValue(FieldName.CITY, newAddress.getCity());
            setFieldValue(FieldName.ZIP, newAddress.getZip());
            setFieldValue(FieldName.HOUSE_NO, newAddress.getHouseNo());
            setFieldValue(FieldName.HNO_ADDITIONAL, newAddress.getHouseNoAdditional());
            // This only sets the flag; clearing it is left to markOnException.
            if(newAddress.isTrusted()){
                mIsTrusted = true;
            }
            // In the menu bar this runs the OK flow again with the updated fields.
            if(onDone != null){
                onDone.run();
            }
            setFocusOrderOnErrors(false);
        }).create().show();
    }

    public boolean isTrusted() {

        return mIsTrusted;
    }

    public View createActionBarOpenAddressBookButton() {
        ImageButton btn = new AppCompatImageButton(getContext());
        btn.setImageDrawable(
                UtilDrawable.getSizedDrawable(getContext(), de.brilaro.cewe.applib.postcard.R.drawable.ico_common_contacts, UIProperties.dipToPix(24)));

        // Tinted with the action bar icon colours so it matches the other action bar icons.
        final ColorStateList csl = getResources().getColorStateList(de.brilaro.cewe.applib.postcard.R.color.actionbar_icon_color);
        ImageViewCompat.setImageTintList(btn, csl);

        // A transparent background, so only the tinted icon shows.
        btn.setBackgroundColor(Color.TRANSPARENT);
        btn.setMaxHeight(UIProperties.GetMinSize());
        btn.setScaleType(ImageView.ScaleType.CENTER);
        // No left padding, and a margin-sized gap on the right.
        btn.setPadding(0, UIProperties.GetPadding(), UIProperties.GetMargin(), UIProperties.GetPadding());

        btn.setOnClickListener(view -> openAddressbook());

        return btn;
    }

    public void openAddressbook() {
        // The app's configured locale is passed to the contact picker.
        final Locale mainLocale = mController.getCEWE().getModule(CWMSetup.class).getConfiguration().getLocale();
        Services.runOnce(mController, ServicePermissions.class, ServiceIntentManager.class, (perm, im) -> {
            // The picked contact is handled on the main thread, so the form fields can be updated
            // directly.
            return IntentContact.pickContact(perm, im, mainLocale).whenDone(Exec.inMain(), result -> {
                if (result.isOk()) {
                    final de.brilaro.android.core.geo.Address address = result.get();
                    // Old error markers are cleared before the contact's values replace the
                    // fields.
                    resetErrors();
                    setFieldValue(FieldName.FIRSTNAME, address.getFirstname());
                    setFieldValue(FieldName.LASTNAME, address.getLastname());
                    setFieldValue(FieldName.ZIP, address.getPostalCode());
                    setFieldValue(FieldName.CITY, address.getCity());
                    setFieldValue(FieldName.STREET, address.getEntireStreet());
                    setFieldValue(FieldName.COMPANY, address.getCompany());
                    // A contact country found in the known country list is written by that list's
                    // name; otherwise the contact's raw country text is used.
                    final Country country = getFieldCountries().getByAddress(address);
                    if (country != null) {
                        setFieldValue(FieldName.COUNTRY, country.getName());
                    } else {
                        setFieldValue(FieldName.COUNTRY, address.getCountry());
                    }
                } else {
                    // A failed pick is only logged and the form stays unchanged.
                    Lang.println("failed to get address: {}", result.getErr());
                }
                return Result.none();
            });
        });
    }
}
