package de.brilaro.cewe.xtci.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An article of the order service's catalogue with its prices, shipping times and, for books, its
 * cover, page range and page step.
 */
public class Article extends PricesContainer {

    private int mId;
    private String mName;
    private String mEditorName;
    private int mGroup;
    private String mType;
    private String mCover;
    private int mMinPages;
    private Integer mMaxPages;
    private int mPageStep;
    private Size mSize;
    private ShippingTimes mShippingTimes;

    public static Article fromJSON(JSONObject json) {
        Article a = new Article();
        a.mId = json.optInt("id");
        a.mName = json.optString("name", null);
        a.mEditorName = json.optString("editorName", a.mName);
        a.mGroup = json.optInt("group");
        a.mType = json.has("type") && !json.isNull("type") ? json.optString("type") : null;
        a.mCover = json.optString("cover", null);
        a.mMinPages = json.optInt("minPages");
        a.mMaxPages = Price.optInteger(json, "maxPages");
        a.mPageStep = json.optInt("pageStep");
        JSONObject size = json.optJSONObject("size");
        a.mSize = size != null ? new Size(size.optInt("width"), size.optInt("height")) : null;
        a.mShippingTimes = json.has("shippingTimes") ? ShippingTimes.fromJSON(json.optJSONArray("shippingTimes")) : null;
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
     * The shipping group (transfer group) of the article.
     */
    /**
     * The name shown in editors and price lists.
     */
    public String getEditorName() {
        return mEditorName;
    }

    /**
     * The shipping group (transfer group) of the article.
     */
    public int getGroup() {
        return mGroup;
    }

    /**
     * The article type, e.g. EVT1 (the content server files designs by it); null if none.
     */
    public String getType() {
        return mType;
    }

    public String getCover() {
        return mCover;
    }

    public int getMinPages() {
        return mMinPages;
    }

    public Integer getMaxPages() {
        return mMaxPages;
    }

    public int getPageStep() {
        return mPageStep;
    }

    /**
     * Format in millimetres, null for articles without one.
     */
    public Size getSize() {
        return mSize;
    }

    /**
     * Null when the service gave no shipping times.
     */
    public ShippingTimes getShippingTimes() {
        return mShippingTimes;
    }

    /**
     * Width and height of an article's format in millimetres.
     */
    public static class Size {
        private final int mWidth;
        private final int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static class ShippingTimes {
        private final List<ShippingTime> mShippingTimes = new ArrayList<>();

        static ShippingTimes fromJSON(JSONArray json) {
            ShippingTimes t = new ShippingTimes();
            if (json != null) {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject o = json.optJSONObject(i);
                    t.mShippingTimes.add(new ShippingTime(o.optInt("deliveryType"), o.optInt("express"), o.optString("days", null)));
                }
            }
            return t;
        }

        public List<ShippingTime> getShippingTimes() {
            return mShippingTimes;
        }
    }

    /**
     * Days from order to delivery for one delivery type, as "n" or "from-to"; express is 1 for the
     * express variant.
     */
    public static class ShippingTime {
        private final int mDeliveryType;
        private final int mExpress;
        private final String mDays;

        public ShippingTime(int deliveryType, int express, String days) {
            mDeliveryType = deliveryType;
            mExpress = express;
            mDays = days;
        }

        public int getDeliveryType() {
            return mDeliveryType;
        }

        public int getExpress() {
            return mExpress;
        }

        public String getDays() {
            return mDays;
        }
    }
}
