package de.brilaro.cewe.project;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
                    arr.put(a.getId());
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
     * One article of a project.
     */
    public static class CWArticle {
        private final String mId;

        CWArticle(String id) {
            mId = id;
        }

        /**
         * @return the article id, in decimal
         */
        public String getId() {
            return mId;
        }
    }

    /**
     * The articles of a project, in the order they were given.
     */
    public static class CWArticles {
        private final List<CWArticle> mArticles;

        private CWArticles(List<CWArticle> articles) {
            mArticles = Collections.unmodifiableList(articles);
        }

        public static CWArticles create(String... ids) {
            List<CWArticle> list = new ArrayList<>();
            for (String id : ids) {
                list.add(new CWArticle(id));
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
