package de.brilaro.cewe.applib.core.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A category of designs of the content server (an occasion such as a wedding or a birthday) as the
 * design categories file describes it: its id (under which the server keeps its designs, per
 * article type), its name in the user's language and the price classes of its designs.
 */
public class DesignCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mId;
    private final String mName;
    private final List<Integer> mPriceClasses;

    /**
     * @param json     the category's object of the design categories file: "id", "name" (a text,
     *                 or an object of texts by language), "priceClasses" (numbers)
     * @param language the language of the name, e.g. "de"; empty for the default name
     * @throws JSONException when the object has no id, or a name or price class of another type
     */
    public DesignCategory(JSONObject json, String language) throws JSONException {
        mId = json.getString("id");
        mName = readName(json, language, mId);
        final JSONArray priceClasses = json.optJSONArray("priceClasses");
        final List<Integer> classes = new ArrayList<>();
        if (priceClasses != null) {
            for (int i = 0; i < priceClasses.length(); i++) {
                classes.add(priceClasses.getInt(i));
            }
        }
        mPriceClasses = Collections.unmodifiableList(classes);
    }

    /**
     * The category of an object of the app's own JSON types, read as the other constructor reads.
     */
    public DesignCategory(de.brilaro.core.json.JSONObject json, String language) {
        final DesignCategory read = read(json, language);
        mId = read.mId;
        mName = read.mName;
        mPriceClasses = read.mPriceClasses;
    }

    private static DesignCategory read(de.brilaro.core.json.JSONObject json, String language) {
        try {
            return new DesignCategory(new JSONObject(json.toString()), language);
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid design category " + json, e);
        }
    }

    private static String readName(JSONObject json, String language, String fallback) throws JSONException {
        final JSONObject names = json.optJSONObject("name");
        if (names == null) {
            return json.optString("name", fallback);
        }
        if (language != null && !language.isEmpty() && names.has(language)) {
            return names.getString(language);
        }
        return names.optString("default", fallback);
    }

    public String getId() {
        return mId;
    }

    /**
     * @return the name shown to the user; the id when the file gives none
     */
    public String getName() {
        return mName;
    }

    /**
     * @return the price classes of the category's designs (cheap, middle, expensive...), as the
     *         design content add-ons give them in their product class
     */
    public List<Integer> getPriceClasses() {
        return mPriceClasses;
    }

    @Override
    public String toString() {
        return "DesignCategory{" + mId + "}";
    }
}
