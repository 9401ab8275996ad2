package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import de.brilaro.cewe.xtci.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * The country field of the address forms: a choice of the order service's countries, shown by
 * name.
 */
public class FieldCountries extends SpinnerWithHint {

    /**
     * Told when the user chooses another country.
     */
    public interface OnCountryChanged {
        void onCountryChanged(Country country);
    }

    private final List<Country> mCountries = new ArrayList<>();
    private OnCountryChanged mListener;
    private Country mSelected;

    public FieldCountries(Context context) {
        super(context);
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Country chosen = position >= 0 && position < mCountries.size() ? mCountries.get(position) : null;
                if (chosen != null && chosen != mSelected) {
                    mSelected = chosen;
                    if (mListener != null) {
                        mListener.onCountryChanged(chosen);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnCountryChanged(OnCountryChanged listener) {
        mListener = listener;
    }

    /**
     * The countries to choose from; the selection stays where the new list has it.
     */
    public void setCountries(List<Country> countries) {
        mCountries.clear();
        mCountries.addAll(countries);
        List<String> names = new ArrayList<>();
        for (Country c : countries) {
            names.add(c.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        if (mSelected != null) {
            setSelectedCountry(getByIso(mSelected.getId()));
        }
    }

    public List<Country> getCountries() {
        return mCountries;
    }

    /**
     * @return the country with the ISO code (e.g. "DE"), case ignored; null if there is none
     */
    public Country getByIso(String iso) {
        if (iso == null) {
            return null;
        }
        for (Country c : mCountries) {
            if (iso.equalsIgnoreCase(c.getId())) {
                return c;
            }
        }
        return null;
    }

    /**
     * @return the country with the name, case and surrounding blanks ignored; null if there is none
     */
    public Country getByName(String name) {
        if (name == null) {
            return null;
        }
        for (Country c : mCountries) {
            if (c.getName() != null && name.trim().equalsIgnoreCase(c.getName().trim())) {
                return c;
            }
        }
        return null;
    }

    /**
     * @return the country a contact's address names, by name or by ISO code; null if it is none
     * of the countries
     */
    public Country getByAddress(de.brilaro.android.core.geo.Address address) {
        if (address == null || address.getCountry() == null) {
            return null;
        }
        Country byName = getByName(address.getCountry());
        return byName != null ? byName : getByIso(address.getCountry().trim());
    }

    /**
     * @return the chosen country; null before there is one
     */
    public Country getSelectedCountry() {
        return mSelected;
    }

    /**
     * Chooses the country, without telling the listener; null leaves the choice as it is.
     */
    public void setSelectedCountry(Country country) {
        if (country == null) {
            return;
        }
        int index = mCountries.indexOf(country);
        if (index < 0) {
            Country same = getByIso(country.getId());
            index = same != null ? mCountries.indexOf(same) : -1;
            country = same;
        }
        if (index >= 0) {
            mSelected = country;
            setSelection(index);
        }
    }
}
