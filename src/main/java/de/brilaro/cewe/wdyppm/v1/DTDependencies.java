package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * What a project document depends on, as the project index stores it: the articles, the contents
 * (ids of photos, pictures, graphics), the design styles and the designs. The content server
 * provides the design styles and designs before a project is opened.
 */
public class DTDependencies extends ImmutableDataTransfer<DTDependencies.CCWDependencies> {

    private static final String ARTICLES = "articles";
    private static final String CONTENTS = "contents";
    private static final String DESIGN_STYLES = "designStyles";
    private static final String DESIGNS = "designs";

    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTDependencies>() {
            @Override
            public Function<DTDependencies, CCWDependencies> getFactory() {
                return (CCWDependencies d) -> new DTDependencies(d);
            }

            @Override
            public Class<DTDependencies> getType() {
                return DTDependencies.class;
            }

            /**
             * Returns null when the "dependencies" key is absent or not an object; missing lists
             * are read as empty.
             */
            @Override
            public DTDependencies read(JSONObject json) {
                JSONObject obj = json.optJSONObject(getFieldName());
                if (obj == null) {
                    return null;
                }
                CCWDependencies d = new CCWDependencies();
                readList(obj, ARTICLES, d.mArticles);
                readList(obj, CONTENTS, d.mContents);
                readList(obj, DESIGN_STYLES, d.mDesignStyles);
                readList(obj, DESIGNS, d.mDesigns);
                return new DTDependencies(d);
            }

            @Override
            public void write(DTDependencies dto, JSONObject json) {
                JSONObject obj = new JSONObject();
                CCWDependencies d = dto.getValue();
                writeList(obj, ARTICLES, d.mArticles);
                writeList(obj, CONTENTS, d.mContents);
                writeList(obj, DESIGN_STYLES, d.mDesignStyles);
                writeList(obj, DESIGNS, d.mDesigns);
                json.put(getFieldName(), obj);
            }

            @Override
            public String getFieldName() {
                return "dependencies";
            }
        });
    }

    private static void readList(JSONObject obj, String key, Set<String> into) {
        JSONArray arr = obj.optJSONArray(key);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                into.add(arr.getString(i));
            }
        }
    }

    private static void writeList(JSONObject obj, String key, Set<String> from) {
        JSONArray arr = new JSONArray();
        for (String s : from) {
            arr.put(s);
        }
        obj.put(key, arr);
    }

    /**
     * The dependencies that a document gathers (see {@link ProjectDocument#gatherDependencies}).
     * Each list keeps the order of first mention and holds each value once.
     */
    public static class CCWDependencies {
        private final Set<String> mArticles = new LinkedHashSet<>();
        private final Set<String> mContents = new LinkedHashSet<>();
        private final Set<String> mDesignStyles = new LinkedHashSet<>();
        private final Set<String> mDesigns = new LinkedHashSet<>();

        public void addArticles(String... ids) {
            Collections.addAll(mArticles, ids);
        }

        public void addContents(String... ids) {
            Collections.addAll(mContents, ids);
        }

        /**
         * Replaces the design styles; none clears them.
         */
        public void setDesignStyles(String... ids) {
            mDesignStyles.clear();
            Collections.addAll(mDesignStyles, ids);
        }

        public void addDesigns(String... ids) {
            Collections.addAll(mDesigns, ids);
        }

        public List<String> getArticles() {
            return new ArrayList<>(mArticles);
        }

        public List<String> getContents() {
            return new ArrayList<>(mContents);
        }

        public List<String> getDesignStyles() {
            return new ArrayList<>(mDesignStyles);
        }

        public List<String> getDesigns() {
            return new ArrayList<>(mDesigns);
        }
    }

    public DTDependencies(CCWDependencies dependencies) {
        super(dependencies);
    }

    /**
     * Returns a new wrapper rather than changing this one, so existing instances stay immutable.
     */
    @Override
    public DTDependencies setValue(CCWDependencies newVal) {
        return new DTDependencies(newVal);
    }

    /**
     * Loads the class, which registers the JSON serializer.
     */
    public static void init() {
    }
}
