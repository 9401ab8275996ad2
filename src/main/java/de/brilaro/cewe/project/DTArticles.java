package de.brilaro.cewe.project;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * The articles of a project, as the project index stores them: the project's article and the
 * add-ons it orders with it, by article id.
 */
public class DTArticles extends ImmutableDataTransfer<DTArticles.CWArticles> {

    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTArticles>() {
            @Override
            public Function<DTArticles, CWArticles> getFactory() {
                return (CWArticles a) -> new DTArticles(a);
            }

            @Override
            public Class<DTArticles> getType() {
                return DTArticles.class;
            }

            /**
             * Returns null when the "articles" key is absent or not an array.
             */
            @Override
            public DTArticles read(JSONObject json) {
                JSONArray arr = json.optJSONArray(getFieldName());
                if (arr == null) {
                    return null;
                }
                String[] ids = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    ids[i] = arr.getString(i);
                }
                return new DTArticles(CWArticles.create(ids));
            }

            @Override
            public void write(DTArticles dto, JSONObject json) {
                JSONArray arr = new JSONArray();
                for (CWArticle a : dto.getValue().getArticles()) {
                    for (int i = 0; i < a.getCount(); i++) {
                        arr.put(a.getId());
                    }
                }
                json.put(getFieldName(), arr);
            }

            @Override
            public String getFieldName() {
                return "articles";
            }
        });
    }

    /**
     * One article of a project, with how many of it the project orders.
     */
    public static class CWArticle {
        private final String mId;
        private int mCount = 1;

        CWArticle(String id) {
            mId = id;
        }

        /**
         * @return how many of the article the project orders: how often its id was given
         */
        public int getCount() {
            return mCount;
        }

        /**
         * @return the article id, in decimal
         */
        public String getId() {
            return mId;
        }
    }

    /**
     * The articles of a project, in the order they were first given; an id given again counts
     * one more of its article.
     */
    public static class CWArticles {
        private final List<CWArticle> mArticles;

        private CWArticles(List<CWArticle> articles) {
            mArticles = Collections.unmodifiableList(articles);
        }

        public static CWArticles create(String... ids) {
            List<CWArticle> list = new ArrayList<>();
            Map<String, CWArticle> byId = new HashMap<>();
            for (String id : ids) {
                CWArticle known = byId.get(id);
                if (known != null) {
                    known.mCount++;
                } else {
                    CWArticle article = new CWArticle(id);
                    byId.put(id, article);
                    list.add(article);
                }
            }
            return new CWArticles(list);
        }

        public List<CWArticle> getArticles() {
            return mArticles;
        }
    }

    public DTArticles(CWArticles articles) {
        super(articles);
    }

    /**
     * Returns a new wrapper rather than changing this one, so existing instances stay immutable.
     */
    @Override
    public DTArticles setValue(CWArticles newVal) {
        return new DTArticles(newVal);
    }

    /**
     * Loads the class, which registers the JSON serializer.
     */
    public static void init() {
    }
}
