package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.form.model.FieldName;
import de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.AddressCheckResponse;
import de.brilaro.cewe.xtci.model.AddressError;
import de.brilaro.cewe.xtci.model.Country;

import java.util.Locale;

import std.Lang;

/**
 * The form of an address at the order service (billing, shipping), in the address layout of its
 * country, with the switch between a private and a company address. It is read off the main
 * thread; {@link #isLoaded()} waits for it. When the order service's check refuses the address,
 * the user picks one of its recommendations or keeps the entry, which then counts as trusted.
 */
public class FormAddress extends BaseFormView implements IFormViewModel<Address>, IFormValidate {

    private boolean mIsTrusted;

    public FormAddress(Context context, AddressType addressType) {
        super(context, addressType, true, true);
    }

    /**
     * Shows the address; an address with a company shows the company layout.
     */
    @Override
    public void setForm(Address address) {
        resetErrors();
        setCompanyLayout(address.getCompany() != null && !address.getCompany().trim().isEmpty());
        for (AddressFieldMappings.Mapping mapping : AddressFieldMappings.get().getMappings()) {
            if (mapping.layoutField != null && mapping.xtciAccessor != null) {
                setFieldValue(FieldName.of(mapping.layoutField), (String) read(mapping.xtciAccessor, address));
            }
        }
        setSelectedCountry(getFieldCountries().getByIso(address.getIsoCountry()));
    }

    /**
     * Writes the entered fields, trimmed, into the address; the country is the chosen one, by
     * name and ISO code. The private layout leaves the company empty.
     */
    @Override
    public void getForm(Address address) {
        trimAddressStrings();
        for (AddressFieldMappings.Mapping mapping : AddressFieldMappings.get().getMappings()) {
            if (mapping.layoutField != null && mapping.xtciAccessor != null) {
                FieldName name = FieldName.of(mapping.layoutField);
                String value = name == FieldName.COMPANY && !isCompanyLayoutSelected()
                        ? "" : getTrimmedOrEmptyFieldValue(name);
                write(mapping.xtciAccessor, address, value);
            }
        }
        Country country = getSelectedCountry();
        if (country != null) {
            address.setCountry(country.getName());
            address.setIsoCountry(country.getId());
        }
    }

    @Override
    public boolean formValidates() {
        resetErrors();
        final boolean valid = validateFields();
        if (!valid) {
            setFocusOrderOnErrors(true);
        }
        return valid;
    }

    /**
     * @return true for a billing address in another country than the trading partner's: the
     * partner then changes, which the user confirms first
     */
    public boolean needsConfirmationDialog() {
        if (mAddressType != AddressType.BILLING_PRIVATE_MAIL) {
            return false;
        }
        Country country = getSelectedCountry();
        Locale partner;
        try {
            partner = getPartnerLocale();
        } catch (RuntimeException e) {
            return false;
        }
        return country != null && partner != null && !partner.getCountry().isEmpty()
                && !partner.getCountry().equalsIgnoreCase(country.getId());
    }

    /**
     * @return true when the user kept an address the order service could not verify
     */
    public boolean isTrusted() {
        return mIsTrusted;
    }

    /**
     * Handles a refusal of the order service's address check: the user is asked for one of the
     * recommended addresses (or the entry); onRetry runs once the choice is in the form.
     *
     * @return true if the error was an address check's and is handled here; false leaves it to
     * the caller
     */
    public boolean markOnException(Throwable throwable, Runnable onRetry) {
        mIsTrusted = false;
        final XTCIException ex = Lang.firstInTrace(throwable, XTCIException.class);
        if (ex == null || !(ex.getResponse() instanceof AddressCheckResponse)) {
            return false;
        }
        final AddressCheckResponse response = (AddressCheckResponse) ex.getResponse();
        AddressError error = null;
        if (response.getContent() != null && response.getContent().getAddresses() != null
                && response.getContent().getAddresses().getAddresses() != null
                && !response.getContent().getAddresses().getAddresses().isEmpty()) {
            error = response.getContent().getAddresses().getAddresses().get(0).getError();
            if (error == null) {
                error = new AddressError();
            }
        } else if (ex.getErrorcode() == 14 || ex.getErrorcode() == 1002) {
            error = new AddressError();
        } else {
            return false;
        }
        final AddressError shown = error;
        post(() -> showRecommendationDialog(shown, onRetry));
        return true;
    }

    private void showRecommendationDialog(AddressError error, Runnable onRetry) {
        final Address entered = new Address();
        getForm(entered);
        DialogAddressRecommendations.createRecommendationDialog(getContext(), error, entered, chosen -> {
            setFieldValue(FieldName.STREET, chosen.getStreet());
            setFieldValue(FieldName.HOUSE_NO, chosen.getHouseNo());
            setFieldValue(FieldName.HNO_ADDITIONAL, chosen.getHouseNoAdditional());
            setFieldValue(FieldName.ZIP, chosen.getZip());
            setFieldValue(FieldName.CITY, chosen.getCity());
            mIsTrusted = chosen.isTrusted();
            setFocusOrderOnErrors(false);
            if (onRetry != null) {
                onRetry.run();
            }
        }).create().show();
    }

    private static Object read(java.lang.reflect.Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(java.lang.reflect.Field field, Object target, String value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
