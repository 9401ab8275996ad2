/*
 * Maps the service's salutation list onto immutable key/text pairs: factory returns a parser that
 * reads the salutations array and builds one pair per element, keeping the response's order.
 */
package de.brilaro.cewe.cmp2.textResources.userConfigTextResources;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A salutation that a user can choose in the account settings: its key and its text in the
 * requested locale.
 */
public class CMPTextResourceSalutation {

    @Nonnull
    private final String key;
    @Nonnull
    private final String text;

    /**
     * Stores both strings as given; nothing here checks the non-null annotations.
     */
    public CMPTextResourceSalutation(@Nonnull String key, @Nonnull String text) {
        this.key = key;
        this.text = text;
    }

    @Nonnull
    public String getKey() {
        return key;
    }

    @Nonnull
    public String getText() {
        return text;
    }

    /**
     * Reads {"salutations": [{"key": "...", "text": "..."}, ...]}.
     */
    @Nonnull
    public static CMPResponseFactory<List<CMPTextResourceSalutation>> factory() {
        return json -> {
            JSONArray arr = new JSONObject(json).getJSONArray("salutations");
            List<CMPTextResourceSalutation> list = new ArrayList<>();
            // An empty array yields an empty list; key and text are read with getString, without a
            // fallback value, since both fields are declared non-null.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                list.add(new CMPTextResourceSalutation(o.getString("key"), o.getString("text")));
            }
            return list;
        };
    }
}
