/*
 * Holds one locale code with an optional display name and reads the list of them from a cloud API
 * answer.
 */
package de.brilaro.cewe.cmp2.account.cmpLocales;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A locale that the cloud service offers for accounts, such as "de_DE", with its display name.
 */
public class CMPLocale {

    @Nonnull
    private final String locale;
    private final String name;

    public CMPLocale(@Nonnull String locale, String name) {
        this.locale = locale;
        this.name = name;
    }

    @Nonnull
    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads {"locales": [{"locale": "...", "name": "..."}, ...]}.
     */
    @Nonnull
    public static CMPResponseFactory<List<CMPLocale>> factory() {
        return json -> {
            JSONArray arr = new JSONObject(json).getJSONArray("locales");
            List<CMPLocale> list = new ArrayList<>();
            // The list keeps the answer's order; an empty array gives an empty list.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                // locale is read with getString and so must be present, while a missing name
                // becomes null, so getName can return null.
                list.add(new CMPLocale(o.getString("locale"), o.optString("name", null)));
            }
            return list;
        };
    }
}
