/*
 * Turns a project into the JSON of an order position: generator looks up the project's
 * OrderTxTModelGenerator abstraction, and convert asks it for a converted document and copies
 * article, quantity, page count and the merged add-ons into one JSON object. generator is
 * package-visible, so the producer in this package reuses the same lookup and the same failure
 * when the abstraction is absent.
 */
package de.brilaro.cewe.ordertxt;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import std.Optional;

/**
 * Converts a project through its order model generator into an order position: article,
 * quantity, page count and the add-ons used on its pages.
 */
public class OrderTxTConverter implements XTCIConverter {

    @Override
    public JSONObject convert(CWProject<?> project, int quantity) throws Exception {
        TxTDocument doc = generator(project).convertDocument(quantity);
        JSONObject position = new JSONObject();
        position.put("articleId", doc.getArticleId());
        position.put("quantity", doc.getQuantity());
        position.put("pageCount", doc.getPageCount());
        JSONArray supplements = new JSONArray();
        // getAllSupplements has already summed each add-on article over all pages, so each article
        // appears once in this array, ordered by article id.
        for (TxTSupplement s : doc.getAllSupplements()) {
            JSONObject o = new JSONObject();
            o.put("articleId", s.getArticleId());
            o.put("quantity", s.getQuantity());
            supplements.put(o);
        }
        position.put("supplements", supplements);
        return position;
    }

    static OrderTxTModelGenerator generator(CWProject<?> project) {
        Optional<OrderTxTModelGenerator> g = project.getAbstraction(OrderTxTModelGenerator.class);
        if (!g.isPresent()) {
            throw new IllegalStateException("project " + project.getId() + " has no order model");
        }
        return g.get();
    }
}
