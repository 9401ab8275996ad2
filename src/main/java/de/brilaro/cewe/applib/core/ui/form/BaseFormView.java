package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.google.android.material.textfield.TextInputEditText;

import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.model.FieldName;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.core.concurrent.SimpleCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * Base of the app's forms (login, account, addresses): the fields stand one below the other, and
 * the checks that several forms share are here.
 * <p>
 * An address form shows the fields of the address layout of its {@link AddressType} for the
 * chosen country (rows of fields, the required ones marked), below the country and, where offered,
 * a switch between the private and the company layout. Changing the country or the layout loads
 * the other layout; what was entered stays, also in fields the new layout doesn't show. Values set
 * before the form is built are shown once it is.
 */
public class BaseFormView extends LinearLayout {

    /**
     * What an e-mail address must look like: a local part of letters, digits and the characters
     * RFC 5322 allows unquoted, separated by single dots, then "@" and a domain of dot-separated
     * labels (letters, digits and inner hyphens) ending in a label of at least two letters.
     */
    public static final String EMAIL_VALIDATION_REGEX =
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}";

    protected UIController<?> mController;
    protected AddressType mAddressType;
    private boolean mLoadInBackground;
    private final SimpleCondition mLoaded = new SimpleCondition();

    private FieldCountries mFieldCountries;
    private Switch mCompanySwitch;
    private LinearLayout mRowsContainer;
    private boolean mCompanyLayout;
    private Layout mLayout;
    /** The fields the layout shows, in its order. */
    private final Map<FieldName, TextInputWithHint> mFields = new LinkedHashMap<>();
    private final Map<FieldName, Boolean> mRequired = new EnumMap<>(FieldName.class);
    private final List<List<FieldName>> mShownRows = new ArrayList<>();
    /** What was entered, also for fields the shown layout lacks. */
    private final Map<FieldName, String> mValues = new EnumMap<>(FieldName.class);
    /** The country value set before the countries were read. */
    private String mPendingCountry;
    /** Counts the layout loads; only the latest one is shown. */
    private int mLoadGeneration;

    public BaseFormView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * An address form.
     *
     * @param offerCompanyLayout true to show the switch between the private and the company layout
     * @param loadInBackground   true to read the countries and the layout off the main thread (the
     *                           form is built later, see {@link #isLoaded()}); false to build it
     *                           at once
     */
    public BaseFormView(Context context, AddressType addressType, boolean offerCompanyLayout, boolean loadInBackground) {
        this(context);
        mController = UIController.getInstance(context);
        mAddressType = addressType;
        mLoadInBackground = loadInBackground;

        mFieldCountries = new FieldCountries(context);
        mFieldCountries.setHint(text("address_field_country", "Country"));
        mFieldCountries.setOnCountryChanged(country -> reloadLayout());
        addView(mFieldCountries, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (offerCompanyLayout) {
            mCompanySwitch = new Switch(context);
            mCompanySwitch.setText(text("address_company_layout", "Company address"));
            mCompanySwitch.setOnCheckedChangeListener((CompoundButton b, boolean checked) -> {
                if (checked != mCompanyLayout) {
                    setCompanyLayout(checked);
                }
            });
            addView(mCompanySwitch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        mRowsContainer = new LinearLayout(context);
        mRowsContainer.setOrientation(VERTICAL);
        addView(mRowsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (loadInBackground) {
            Task.create(Exec.inBackground(), () -> {
                try {
                    return Result.<Loaded, AsyncErr>ok(load(null, false));
                } catch (Exception e) {
                    return Result.<Loaded, AsyncErr>err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                }
            }).whenDone(Exec.inMain(), r -> {
                applyLoaded(r.isOk() ? r.get() : null);
                return Result.none();
            });
        } else {
            Loaded loaded = null;
            try {
                loaded = load(null, false);
            } catch (Exception e) {
                LoggerFactory.getLogger(BaseFormView.class).warn("address form not loaded", e);
            }
            applyLoaded(loaded);
        }
    }

    /**
     * Waits until the form is built; call it off the main thread.
     */
    public void isLoaded() {
        mLoaded.awaitUninterruptibly();
    }

    // ---------------------------------------------------------------- loading

    /** The countries and the layout read for a form. */
    private static final class Loaded {
        List<Country> countries;
        Country country;
        Layout layout;
    }

    private CWResourcesFactory resources() {
        return mController.getCEWE().getModule(CWMResources.class).getFactory();
    }

    /**
     * Reads the countries (once) and the layout for the country; without a country, the trading
     * partner's, else the first.
     */
    private Loaded load(Country country, boolean company) throws Exception {
        Loaded loaded = new Loaded();
        CWResourcesFactory factory = resources();
        loaded.countries = mFieldCountries.getCountries().isEmpty()
                ? new ArrayList<>(factory.getArticleProvider().getCountries())
                : new ArrayList<>(mFieldCountries.getCountries());
        if (country == null) {
            country = defaultCountry(loaded.countries);
        }
        loaded.country = country;
        if (country != null) {
            try {
                loaded.layout = factory.getAddressLayoutProvider().getAddressLayout(layoutType(company), country.getId(),
                        factory.getServiceProvider().getKeyaccount());
            } catch (Exception e) {
                LoggerFactory.getLogger(BaseFormView.class).warn("no address layout for {}", country.getId(), e);
            }
        }
        return loaded;
    }

    private Country defaultCountry(List<Country> countries) {
        if (countries.isEmpty()) {
            return null;
        }
        try {
            Locale locale = getPartnerLocale();
            for (Country c : countries) {
                if (c.getId() != null && c.getId().equalsIgnoreCase(locale.getCountry())) {
                    return c;
                }
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(BaseFormView.class).info("no country of the trading partner", e);
        }
        return countries.get(0);
    }

    /**
     * @return the language and country of the chosen trading partner
     */
    protected Locale getPartnerLocale() {
        return mController.getCEWE().getModule(CWMSetup.class).getConfiguration().getLocale();
    }

    /**
     * @return the locale of the address entered: the trading partner's language with the country
     * selected in the form; the partner's locale while no country is selected
     */
    public Locale getCurrentLocale() {
        final Locale partner = getPartnerLocale();
        final Country country = getSelectedCountry();
        return country == null || country.getId() == null ? partner : new Locale(partner.getLanguage(), country.getId());
    }

    private AddressLayoutProvider.LayoutType layoutType(boolean company) {
        AddressLayoutProvider.LayoutType type = mAddressType.getId();
        if (company) {
            type = AddressLayoutProvider.LayoutType.valueOf(type.name().replace("PRIVATE", "COMPANY"));
        }
        return type;
    }

    private void applyLoaded(Loaded loaded) {
        Country pending = null;
        if (loaded != null) {
            if (mFieldCountries.getCountries().isEmpty()) {
                mFieldCountries.setCountries(loaded.countries);
            }
            if (mPendingCountry != null) {
                pending = mFieldCountries.getByName(mPendingCountry);
                if (pending == null) {
                    pending = mFieldCountries.getByIso(mPendingCountry);
                }
                mPendingCountry = null;
            }
            if (mFieldCountries.getSelectedCountry() == null) {
                mFieldCountries.setSelectedCountry(loaded.country);
            }
            mLayout = loaded.layout;
        }
        buildFields();
        mLoaded.signal();
        setSelectedCountry(pending);
    }

    /**
     * Loads the layout of the chosen country and kind again and shows it.
     */
    private void reloadLayout() {
        if (mController == null || mAddressType == null) {
            return;
        }
        collectValues();
        final Country country = mFieldCountries.getSelectedCountry();
        final boolean company = mCompanyLayout;
        final int generation = ++mLoadGeneration;
        if (mLoadInBackground) {
            Task.create(Exec.inBackground(), () -> {
                try {
                    return Result.<Loaded, AsyncErr>ok(load(country, company));
                } catch (Exception e) {
                    return Result.<Loaded, AsyncErr>err(new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
                }
            }).whenDone(Exec.inMain(), r -> {
                if (generation != mLoadGeneration) {
                    return Result.none();
                }
                if (r.isOk()) {
                    mLayout = r.get().layout;
                }
                collectValues();
                buildFields();
                return Result.none();
            });
        } else {
            try {
                mLayout = load(country, company).layout;
            } catch (Exception e) {
                LoggerFactory.getLogger(BaseFormView.class).warn("address layout not loaded", e);
            }
            buildFields();
        }
    }

    /**
     * The rows of the layout; without a layout, one field a row, none required.
     */
    private List<List<Field>> rows() {
        List<List<Field>> rows = new ArrayList<>();
        if (mLayout != null) {
            for (Layout.Row row : mLayout.getRows()) {
                rows.add(row.getFields());
            }
        } else {
            for (FieldName name : FieldName.values()) {
                if (name != FieldName.COUNTRY && (mCompanyLayout || name != FieldName.COMPANY)) {
                    rows.add(Collections.singletonList(new Field(name.getLayoutField(), false)));
                }
            }
        }
        return rows;
    }

    private void buildFields() {
        mRowsContainer.removeAllViews();
        mFields.clear();
        mRequired.clear();
        mShownRows.clear();
        for (List<Field> row : rows()) {
            List<FieldName> shownRow = new ArrayList<>();
            LinearLayout rowView = new LinearLayout(getContext());
            rowView.setOrientation(HORIZONTAL);
            for (Field field : row) {
                final FieldName name;
                try {
                    name = FieldName.of(field.getName());
                } catch (IllegalArgumentException e) {
                    LoggerFactory.getLogger(BaseFormView.class).warn("address layout field {} left out", field.getName());
                    continue;
                }
                TextInputWithHint input = createField(name, field.isRequired());
                rowView.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
                mFields.put(name, input);
                mRequired.put(name, field.isRequired());
                shownRow.add(name);
            }
            if (rowView.getChildCount() > 0) {
                mShownRows.add(shownRow);
                mRowsContainer.addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        setFocusOrderOnErrors(false);
    }

    private TextInputWithHint createField(FieldName name, boolean required) {
        TextInputWithHint input = new TextInputWithHint(getContext());
        TextInputEditText edit = new TextInputEditText(input.getContext());
        edit.setSingleLine(true);
        input.addView(edit);
        String hint = text("address_field_" + name.getLayoutField(), name.getLayoutField());
        input.setHint(required ? hint + " *" : hint);
        switch (name) {
            case EMAIL:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case PHONE:
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case ZIP:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;
            default:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
        }
        String value = mValues.get(name);
        if (value != null) {
            input.setText(value);
        }
        return input;
    }

    /**
     * The string resource of the name, else the fallback (the address layouts' fields come as
     * names from the data, so their labels are looked up by name).
     */
    private String text(String resourceName, String fallback) {
        int id = getResources().getIdentifier(resourceName, "string", getContext().getPackageName());
        return id != 0 ? getContext().getString(id) : fallback;
    }

    // ---------------------------------------------------------------- values

    private void collectValues() {
        for (Map.Entry<FieldName, TextInputWithHint> e : mFields.entrySet()) {
            mValues.put(e.getKey(), e.getValue().getText());
        }
    }

    /**
     * Shows the value in the field (for the country: chooses the country of that name); a field
     * the layout doesn't show keeps it.
     */
    public void setFieldValue(FieldName name, String value) {
        if (name == FieldName.COUNTRY) {
            Country c = mFieldCountries.getByName(value);
            if (c == null) {
                c = mFieldCountries.getByIso(value);
            }
            if (c == null && mFieldCountries.getCountries().isEmpty()) {
                mPendingCountry = value;
            }
            if (c != null && c != mFieldCountries.getSelectedCountry()) {
                mFieldCountries.setSelectedCountry(c);
                reloadLayout();
            }
            return;
        }
        mValues.put(name, value);
        TextInputWithHint field = mFields.get(name);
        if (field != null) {
            field.setText(value != null ? value : "");
        }
    }

    /**
     * @return the field's text without surrounding blanks; "" for a field that is empty or unknown
     */
    public String getTrimmedOrEmptyFieldValue(FieldName name) {
        if (name == FieldName.COUNTRY) {
            Country c = getSelectedCountry();
            return c != null && c.getName() != null ? c.getName().trim() : "";
        }
        TextInputWithHint field = mFields.get(name);
        String value = field != null ? field.getText() : mValues.get(name);
        return value != null ? value.trim() : "";
    }

    /**
     * Trims the blanks around the text of every field, in the fields themselves.
     */
    public void trimAddressStrings() {
        for (Map.Entry<FieldName, TextInputWithHint> e : mFields.entrySet()) {
            String text = e.getValue().getText();
            String trimmed = text.trim();
            if (!trimmed.equals(text)) {
                e.getValue().setText(trimmed);
            }
            mValues.put(e.getKey(), trimmed);
        }
    }

    /**
     * @return the entered address in one text: a line a row of the layout, its fields' values
     * joined by a blank, empty fields and rows left out, the country last
     */
    public String getFlatAddress() {
        StringBuilder sb = new StringBuilder();
        for (List<FieldName> row : mShownRows) {
            StringBuilder line = new StringBuilder();
            for (FieldName name : row) {
                String value = getTrimmedOrEmptyFieldValue(name);
                if (!value.isEmpty()) {
                    if (line.length() > 0) {
                        line.append(' ');
                    }
                    line.append(value);
                }
            }
            if (line.length() > 0) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        }
        String country = getTrimmedOrEmptyFieldValue(FieldName.COUNTRY);
        if (!country.isEmpty()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(country);
        }
        return sb.toString();
    }

    public FieldCountries getFieldCountries() {
        return mFieldCountries;
    }

    public Country getSelectedCountry() {
        return mFieldCountries.getSelectedCountry();
    }

    /**
     * Chooses the country and shows its layout; null leaves the choice as it is.
     */
    public void setSelectedCountry(Country country) {
        if (country == null || country == mFieldCountries.getSelectedCountry()) {
            return;
        }
        mFieldCountries.setSelectedCountry(country);
        reloadLayout();
    }

    public boolean isCompanyLayoutSelected() {
        return mCompanyLayout;
    }

    /**
     * Shows the company (true) or the private layout.
     */
    public void setCompanyLayout(boolean company) {
        if (company == mCompanyLayout) {
            return;
        }
        mCompanyLayout = company;
        if (mCompanySwitch != null && mCompanySwitch.isChecked() != company) {
            mCompanySwitch.setChecked(company);
        }
        reloadLayout();
    }

    // ---------------------------------------------------------------- checks

    /**
     * Clears the errors of all fields.
     */
    public void resetErrors() {
        for (TextInputWithHint field : mFields.values()) {
            field.setError(null);
        }
    }

    /**
     * Marks each required field that is empty, and an e-mail address of the wrong form.
     *
     * @return true if no field is marked
     */
    public boolean validateFields() {
        boolean valid = true;
        for (Map.Entry<FieldName, TextInputWithHint> e : mFields.entrySet()) {
            String value = e.getValue().getText().trim();
            if (Boolean.TRUE.equals(mRequired.get(e.getKey())) && value.isEmpty()) {
                e.getValue().setError(text("form_error_required", "Required"));
                valid = false;
            } else if (e.getKey() == FieldName.EMAIL && !value.isEmpty() && !value.matches(EMAIL_VALIDATION_REGEX)) {
                e.getValue().setError(text("form_error_email", "Invalid e-mail address"));
                valid = false;
            }
        }
        if (getSelectedCountry() == null) {
            valid = false;
        }
        return valid;
    }

    /**
     * Marks the field with the error; a field the layout doesn't show is left as it is.
     */
    public void setFieldError(FieldName name, CharSequence error) {
        TextInputWithHint field = mFields.get(name);
        if (field != null) {
            field.setError(error);
        }
    }

    /**
     * Chains the keyboard's "next" through the fields: with onlyErrors, through the marked ones
     * only, the first of them getting the focus; else through all, in the layout's order.
     */
    public void setFocusOrderOnErrors(boolean onlyErrors) {
        List<TextInputWithHint> order = new ArrayList<>();
        for (TextInputWithHint field : mFields.values()) {
            if (!onlyErrors || field.getError() != null) {
                order.add(field);
            }
        }
        for (int i = 0; i < order.size(); i++) {
            TextInputWithHint field = order.get(i);
            if (i + 1 < order.size()) {
                field.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                field.setFocusNext(order.get(i + 1).getEditText() != null ? order.get(i + 1).getEditText() : order.get(i + 1));
            } else {
                field.setImeOptions(EditorInfo.IME_ACTION_DONE);
                field.setFocusDone();
            }
        }
        if (onlyErrors && !order.isEmpty()) {
            // a field that gets the focus drops its error: the first one keeps showing it
            CharSequence error = order.get(0).getError();
            View first = order.get(0).getEditText();
            (first != null ? first : order.get(0)).requestFocus();
            order.get(0).setError(error);
        }
    }
}
