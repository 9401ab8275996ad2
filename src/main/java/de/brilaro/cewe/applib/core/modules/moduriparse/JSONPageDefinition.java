package de.brilaro.cewe.applib.core.modules.moduriparse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of the additional project content of a MOD_URI: its layout template, its background,
 * and the texts and images to put on it. Missing keys give null or empty lists.
 */
public class JSONPageDefinition {

    private final int mPageNr;
    private final String mTemplate;
    private final String mBackground;
    private final List<String> mTexts;
    private final List<String> mImages;

    /**
     * @param pageNr the page's index in the content's pages, from 0
     */
    public JSONPageDefinition(JSONObject page, int pageNr) {
        mPageNr = pageNr;
        mTemplate = page.optString("template", null);
        mBackground = page.optString("background", null);
        mTexts = strings(page.optJSONArray("texts"));
        mImages = strings(page.optJSONArray("images"));
    }

    private static List<String> strings(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        final List<String> values = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return Collections.unmodifiableList(values);
    }

    public int getPageNr() {
        return mPageNr;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public String getBackground() {
        return mBackground;
    }

    public List<String> getTexts() {
        return mTexts;
    }

    public List<String> getImages() {
        return mImages;
    }
}
