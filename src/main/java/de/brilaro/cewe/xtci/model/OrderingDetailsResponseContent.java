/*
 * Parses the partner's ordering details from one JSON object in a single constructor pass. It
 * fills typed lists and values and keeps the object itself for toJSON and
 * equalsInImportantAspects. The nested list wrappers are filled directly by that constructor and
 * afterwards only hand out their lists. A missing array gives an empty list, except for shipment
 * methods and client strategy exceptions, which become null. equalsInImportantAspects works on the
 * stored JSON text, not on the parsed objects.
 */
package de.brilaro.cewe.xtci.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import de.brilaro.cewe.xtci.enums.DeliveryType;

/**
 * What the trading partner offers: its currency, countries, languages, payment and shipment
 * methods, account strategies, and its catalogue of articles, add-ons and shipping charges with
 * their prices.
 */
public class OrderingDetailsResponseContent {

    /**
     * This is the caller's object itself, not a copy, so later edits to it change toJSON and the
     * comparison but not the parsed fields.
     */
    private final JSONObject mJSON;
    private final String mCurrency;
    private final Countries mCountries = new Countries();
    private final Languages mLanguages = new Languages();
    private final PayMethods mPayMethods = new PayMethods();
    private final ShipmentMethods mShipmentMethods;
    private final ClientStrategyExceptions mClientStrategyExceptions;
    private final Articles mArticles;
    private final List<AddOn> mAddOns = new ArrayList<>();
    private final List<Transfer> mTransfers = new ArrayList<>();
    private final List<DeliveryType> mDeliveryTypes = new ArrayList<>();
    private final int mInputSource;
    private final boolean mPushNotifications;

    /**
     * json must not be null; OrderingDetailsResponse passes an empty object when the answer has no
     * content.
     */
    public OrderingDetailsResponseContent(JSONObject json) {
        mJSON = json;
        mCurrency = json.optString("currency", null);
        JSONArray a = json.optJSONArray("countries");
        // The a != null test sits in the loop condition, so a missing array simply adds nothing.
        for (int i = 0; a != null && i < a.length(); i++) {
            mCountries.mCountries.add(Country.fromJSON(a.optJSONObject(i)));
        }
        a = json.optJSONArray("languages");
        for (int i = 0; a != null && i < a.length(); i++) {
            mLanguages.mLanguages.add(Language.fromJSON(a.optJSONObject(i)));
        }
        a = json.optJSONArray("payMethods");
        for (int i = 0; a != null && i < a.length(); i++) {
            mPayMethods.mPaymethods.add(PayMethod.fromJSON(a.optJSONObject(i)));
        }
        a = json.optJSONArray("shipmentMethods");
        // The field is created before the loop only when the array exists; when the array is
        // missing the loop never runs, so the null field is never used.
        mShipmentMethods = a != null ? new ShipmentMethods() : null;
        for (int i = 0; a != null && i < a.length(); i++) {
            mShipmentMethods.mMethods.add(ShipmentMethod.fromJSON(a.optJSONObject(i)));
        }
        a = json.optJSONArray("clientStrategyExceptions");
        // A missing key gives null, while an empty array gives an empty container.
        mClientStrategyExceptions = a != null ? ClientStrategyExceptions.fromJSON(a) : null;
        // Articles.fromJSON accepts null, so getArticles never returns null.
        mArticles = Articles.fromJSON(json.optJSONArray("articles"));
        a = json.optJSONArray("addOns");
        for (int i = 0; a != null && i < a.length(); i++) {
            mAddOns.add(AddOn.fromJSON(a.optJSONObject(i)));
        }
        a = json.optJSONArray("transfers");
        for (int i = 0; a != null && i < a.length(); i++) {
            mTransfers.add(Transfer.fromJSON(a.optJSONObject(i)));
        }
        a = json.optJSONArray("deliveryTypes");
        for (int i = 0; a != null && i < a.length(); i++) {
            // optInt gives 0 for a non-number, and ids that DeliveryType.fromId maps to null are
            // dropped rather than stored.
            DeliveryType t = DeliveryType.fromId(a.optInt(i));
            if (t != null) {
                mDeliveryTypes.add(t);
            }
        }
        // When the keys are missing, the input source defaults to 1 and push notifications to
        // false.
        mInputSource = json.optInt("inputSource", 1);
        mPushNotifications = json.optBoolean("pushNotifications", false);
    }

    /**
     * Returns the stored object, not a fresh serialization of the parsed fields.
     */
    public JSONObject toJSON() {
        return mJSON;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public Countries getCountries() {
        return mCountries;
    }

    public Languages getLanguages() {
        return mLanguages;
    }

    public PayMethods getPayMethods() {
        return mPayMethods;
    }

    /**
     * Null when the partner lists no shipment methods.
     */
    public ShipmentMethods getShipmentMethods() {
        return mShipmentMethods;
    }

    /**
     * Null when the partner has no client strategy exceptions.
     */
    public ClientStrategyExceptions getClientStrategyExceptions() {
        return mClientStrategyExceptions;
    }

    public Articles getArticles() {
        return mArticles;
    }

    public List<AddOn> getAddOns() {
        return mAddOns;
    }

    public List<Transfer> getTransfers() {
        return mTransfers;
    }

    public List<DeliveryType> getDeliveryTypes() {
        return mDeliveryTypes;
    }

    /**
     * Id of the input source whose price rows apply to this client.
     */
    public int getInputSource() {
        return mInputSource;
    }

    /**
     * True when the partner sends order status notifications to the app.
     */
    public boolean getPushNotifications() {
        return mPushNotifications;
    }

    /**
     * True when both offer the same catalogue, so a stored article database built from one still
     * fits the other: same currency, countries, languages, input source, articles, add-ons and
     * shipping charges with the same prices. Payment methods, texts and account strategies may
     * differ.
     */
    public boolean equalsInImportantAspects(OrderingDetailsResponseContent other) {
        if (other == null) {
            return false;
        }
        // deliveryTypes is compared too. Each value is compared by its JSON text, so order counts:
        // the same two countries listed in the other order give false.
        for (String key : new String[]{"currency", "countries", "languages", "inputSource", "deliveryTypes", "articles", "addOns", "transfers"}) {
            Object a = mJSON.opt(key);
            Object b = other.mJSON.opt(key);
            // Two missing keys count as equal and one missing key as unequal. An explicit JSON
            // null is JSONObject.NULL, whose text is "null", so it differs from a missing key.
            if (!(a == null ? b == null : b != null && a.toString().equals(b.toString()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The enclosing constructor adds to mCountries directly. The getter returns the live list, so
     * changes made through it alter this content.
     */
    public static class Countries {
        private final List<Country> mCountries = new ArrayList<>();

        public List<Country> getCountries() {
            return mCountries;
        }
    }

    public static class Languages {
        private final List<Language> mLanguages = new ArrayList<>();

        public List<Language> getLanguages() {
            return mLanguages;
        }
    }

    public static class PayMethods {
        private final List<PayMethod> mPaymethods = new ArrayList<>();

        public List<PayMethod> getPaymethods() {
            return mPaymethods;
        }
    }

    public static class ShipmentMethods {
        private final List<ShipmentMethod> mMethods = new ArrayList<>();

        public List<ShipmentMethod> getMethods() {
            return mMethods;
        }
    }
}
