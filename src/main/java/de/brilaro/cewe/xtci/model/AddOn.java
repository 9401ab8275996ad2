/*
 * Builds an add-on from one JSON object of the order service and hands its parts out through
 * getters. fromJSON fills the scalar fields, then adds an IDObject to the linked-article wrapper
 * for each entry of "linkedArticles" and an InnerElementString to the form wrapper for each entry
 * of "forms". It finally passes the same JSON to the inherited readPrices. The wrappers' lists
 * exist from construction and are returned as they are, so callers share them.
 */
package de.brilaro.cewe.xtci.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An add-on that can be ordered with articles (refinement, wall holder, storage...): its prices,
 * the articles it goes with, and its forms.
 */
public class AddOn extends PricesContainer {

    private int mId;
    private String mName;
    private String mEditorName;
    private String mProductClass;
    private final LinkedArticles mLinkedArticles = new LinkedArticles();
    private final Forms mForms = new Forms();

    public static AddOn fromJSON(JSONObject json) {
        AddOn a = new AddOn();
        // optInt gives 0 when "id" is missing or not a number.
        a.mId = json.optInt("id");
        a.mName = json.optString("name", null);
        // Must run after name is read: the editor name falls back to it, so {"name":"Matt"} gives
        // editor name "Matt", and it is null only when both keys are missing.
        a.mEditorName = json.optString("editorName", a.mName);
        a.mProductClass = json.optString("productClass", null);
        JSONArray linked = json.optJSONArray("linkedArticles");
        if (linked != null) {
            for (int i = 0; i < linked.length(); i++) {
                // The list is private to the nested class but reachable here because both are
                // inside AddOn.
                a.mLinkedArticles.mLinkedArticles.add(new IDObject(linked.optInt(i)));
            }
        }
        JSONArray forms = json.optJSONArray("forms");
        if (forms != null) {
            for (int i = 0; i < forms.length(); i++) {
                a.mForms.mForms.add(new InnerElementString(forms.optString(i)));
            }
        }
        // Prices are read last, from the same JSON object.
        a.readPrices(json);
        return a;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * The name shown in editors and price lists.
     */
    public String getEditorName() {
        return mEditorName;
    }

    public String getProductClass() {
        return mProductClass;
    }

    public LinkedArticles getLinkedArticles() {
        return mLinkedArticles;
    }

    public Forms getForms() {
        return mForms;
    }

    public static class LinkedArticles {
        private final List<IDObject> mLinkedArticles = new ArrayList<>();

        public List<IDObject> getLinkedArticles() {
            return mLinkedArticles;
        }
    }

    public static class Forms {
        private final List<InnerElementString> mForms = new ArrayList<>();

        public List<InnerElementString> getForms() {
            return mForms;
        }
    }
}
