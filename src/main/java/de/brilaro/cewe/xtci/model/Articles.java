package de.brilaro.cewe.xtci.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A list of articles of the catalogue or of a store's price list.
 */
public class Articles {

    private final List<Article> mArticles = new ArrayList<>();

    public static Articles fromJSON(JSONArray json) {
        Articles l = new Articles();
        for (int i = 0; json != null && i < json.length(); i++) {
            l.mArticles.add(Article.fromJSON(json.optJSONObject(i)));
        }
        return l;
    }

    public List<Article> getArticles() {
        return mArticles;
    }
}
