/*
 * Builds the price list answer from one JSON object: the head, and a Content holding currency and
 * articles.
 */
package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * Answer of the price list operation: the articles a store sells, with the store's prices.
 */
public class PricelistResponse extends Response<PricelistResponse.Content> {

    /**
     * A missing head gives an empty Head, whose getCode is 0. A missing content gives an empty
     * object, so the currency is null and the article list is empty.
     */
    public PricelistResponse(JSONObject json) {
        setHead(Head.fromJSON(json.optJSONObject("head")));
        JSONObject content = json.optJSONObject("content");
        setContent(new Content(content != null ? content : new JSONObject()));
    }

    public static class Content {
        private final String mCurrency;
        private final Articles mArticles;

        Content(JSONObject json) {
            mCurrency = json.optString("currency", null);
            mArticles = Articles.fromJSON(json.optJSONArray("articles"));
        }

        public String getCurrency() {
            return mCurrency;
        }

        public Articles getArticles() {
            return mArticles;
        }
    }
}
