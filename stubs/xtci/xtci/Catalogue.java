/*
 * Part of the stand-in for the order service (see OrderServer): the trading partner's catalogue
 * that the server holds, built from a table of articles, add-ons, shipping charges and stores. The
 * article and add-on ids are those of the app's resource database.
 */
package xtci;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The articles with their prices (in cents) per delivery type, the add-ons, the shipping charges
 * of each shipping group, the partner's countries, languages, payment and shipment methods, its
 * customer service contacts, and the stores that print or take orders.
 */
final class Catalogue {

    static final String CURRENCY = "EUR";
    static final int INPUT_SOURCE = 1;
    static final int MAIL_ORDER = 1;
    static final int POINT_OF_SALES = 2;

    /** group ids: shipping groups of the transfers */
    static final int GROUP_PRINTS = 1;
    static final int GROUP_PRODUCTS = 2;

    /** id, name, shipping group, price in cents for one piece, pages (min, max, step; 0 for none), width, height (mm) */
    private static final Object[][] ARTICLES = {
            {7001, "Photo print 9 x 13 cm, matt", GROUP_PRINTS, 12, 0, 0, 0, 90, 130},
            {7002, "Photo print 10 x 15 cm, matt", GROUP_PRINTS, 14, 0, 0, 0, 100, 150},
            {7003, "Photo print 10 x 15 cm, glossy", GROUP_PRINTS, 14, 0, 0, 0, 100, 150},
            {7004, "Photo print 10 x 15 cm, premium matt", GROUP_PRINTS, 19, 0, 0, 0, 100, 150},
            {7005, "Photo print 11 x 15 cm, matt", GROUP_PRINTS, 16, 0, 0, 0, 110, 150},
            {7006, "Photo print 13 x 18 cm, matt", GROUP_PRINTS, 29, 0, 0, 0, 130, 180},
            {7007, "Photo print 13 x 18 cm, photo paper glossy", GROUP_PRINTS, 35, 0, 0, 0, 130, 180},
            {7008, "Square photo print 10 x 10 cm", GROUP_PRINTS, 19, 0, 0, 0, 100, 100},
            {7009, "Square photo print 15 x 15 cm", GROUP_PRINTS, 39, 0, 0, 0, 150, 150},
            {7074, "Poster 20 x 30 cm, premium glossy", GROUP_PRODUCTS, 499, 0, 0, 0, 200, 300},
            {7075, "Poster 20 x 30 cm, premium matt", GROUP_PRODUCTS, 499, 0, 0, 0, 200, 300},
            {7076, "Poster 30 x 45 cm, premium glossy", GROUP_PRODUCTS, 799, 0, 0, 0, 300, 450},
            {7077, "Poster 30 x 45 cm, pearl", GROUP_PRODUCTS, 999, 0, 0, 0, 300, 450},
            {7078, "Poster 40 x 60 cm, premium glossy", GROUP_PRODUCTS, 1199, 0, 0, 0, 400, 600},
            {7079, "Poster 50 x 75 cm, silk raster", GROUP_PRODUCTS, 1699, 0, 0, 0, 500, 750},
            {7080, "Poster 50 x 75 cm, fine art matt", GROUP_PRODUCTS, 1999, 0, 0, 0, 500, 750},
            {7101, "Instant print 10 x 15 cm", GROUP_PRINTS, 29, 0, 0, 0, 100, 150},
            {7201, "Creative print 10 x 15 cm", GROUP_PRINTS, 49, 0, 0, 0, 100, 150},
            {7235, "Folded greeting card A6", GROUP_PRINTS, 199, 0, 0, 0, 105, 148},
            {7236, "Flat greeting card A6", GROUP_PRINTS, 149, 0, 0, 0, 105, 148},
            {7324, "Phone case, hard", GROUP_PRODUCTS, 1999, 0, 0, 0, 0, 0},
            {7325, "Phone case, premium", GROUP_PRODUCTS, 2499, 0, 0, 0, 0, 0},
            {7326, "Phone case, silicone", GROUP_PRODUCTS, 2299, 0, 0, 0, 0, 0},
            {7327, "Phone case, tough", GROUP_PRODUCTS, 2799, 0, 0, 0, 0, 0},
            {7328, "Phone sleeve bag", GROUP_PRODUCTS, 2999, 0, 0, 0, 0, 0},
            {7564, "Advent calendar with chocolate", GROUP_PRODUCTS, 1999, 0, 0, 0, 297, 420},
            {7576, "Advent calendar with tea", GROUP_PRODUCTS, 2499, 0, 0, 0, 297, 420},
            {7723, "Advent calendar with fruit gums", GROUP_PRODUCTS, 1999, 0, 0, 0, 297, 420},
            {7724, "Advent calendar with pralines", GROUP_PRODUCTS, 2999, 0, 0, 0, 297, 420},
            {7725, "Advent calendar with biscuits", GROUP_PRODUCTS, 2499, 0, 0, 0, 297, 420},
            {7789, "Advent calendar with coffee", GROUP_PRODUCTS, 2999, 0, 0, 0, 297, 420},
            {7790, "Advent calendar with spices", GROUP_PRODUCTS, 2999, 0, 0, 0, 297, 420},
            {7791, "Advent calendar with cocoa", GROUP_PRODUCTS, 2499, 0, 0, 0, 297, 420},
            {7792, "Advent calendar with nougat", GROUP_PRODUCTS, 2999, 0, 0, 0, 297, 420},
            {7793, "Advent calendar with marzipan", GROUP_PRODUCTS, 2999, 0, 0, 0, 297, 420},
            {7996, "Event box Valentine's Day", GROUP_PRODUCTS, 3499, 0, 0, 0, 0, 0},
            {7997, "Event box Easter", GROUP_PRODUCTS, 3499, 0, 0, 0, 0, 0},
            {8192, "Acrylic glass print 30 x 45 cm", GROUP_PRODUCTS, 4999, 0, 0, 0, 300, 450},
            {8193, "Aluminium dibond print 30 x 45 cm", GROUP_PRODUCTS, 3999, 0, 0, 0, 300, 450},
            {8194, "Hard foam print 30 x 45 cm", GROUP_PRODUCTS, 2499, 0, 0, 0, 300, 450},
            {8581, "Photo book A4, hardcover, matt", GROUP_PRODUCTS, 2995, 26, 154, 2, 210, 297},
            {8582, "Photo book A4, softcover, matt", GROUP_PRODUCTS, 1995, 26, 154, 2, 210, 297},
            {8583, "Photo book A4, hardcover, glossy", GROUP_PRODUCTS, 3495, 26, 154, 2, 210, 297},
            {8838, "Postcard A6", GROUP_PRINTS, 149, 0, 0, 0, 148, 105},
            {9082, "Photo canvas 30 x 45 cm", GROUP_PRODUCTS, 2999, 0, 0, 0, 300, 450},
            {9083, "Photo canvas 40 x 60 cm", GROUP_PRODUCTS, 3999, 0, 0, 0, 400, 600},
            {9101, "Folded design greeting card A6", GROUP_PRINTS, 249, 0, 0, 0, 105, 148},
            {9141, "Photo book square 30 x 30 cm, hardcover, matt", GROUP_PRODUCTS, 4495, 26, 154, 2, 300, 300},
            {9142, "Photo book A5 landscape, softcover, matt", GROUP_PRODUCTS, 1495, 26, 106, 2, 210, 148},
            {9143, "Pure photo book A4, hardcover", GROUP_PRODUCTS, 3995, 26, 154, 2, 210, 297},
            {9221, "Photo book A4 landscape, hardcover, photo paper glossy", GROUP_PRODUCTS, 5995, 26, 122, 2, 297, 210},
            {9286, "Wall calendar A4", GROUP_PRODUCTS, 1995, 0, 0, 0, 210, 297},
            {9287, "Wall calendar A4 landscape", GROUP_PRODUCTS, 1995, 0, 0, 0, 297, 210},
    };

    /** id, name, price in cents, articles it belongs to (empty: any), the forms of a refinement (its spot colours) */
    private static final Object[][] ADD_ONS = {
            {1001, "2 additional pages", 100, new int[]{8581, 8582, 8583, 9141, 9142, 9143, 9221}},
            {1002, "4 additional pages", 190, new int[]{8581, 8582, 8583, 9141, 9142, 9143, 9221}},
            {1010, "Gold foil refinement", 499, new int[]{7235, 7236, 9101}, new String[]{"gold"}},
            {1011, "Silver foil refinement", 499, new int[]{7235, 7236, 9101}, new String[]{"silver"}},
            {1012, "Clear varnish refinement", 699, new int[]{8581, 8583, 9141, 9143, 9221}, new String[]{"clear"}},
            {1020, "Design, price class 1", 0, new int[]{}},
            {1021, "Design, price class 2", 100, new int[]{}},
            {1030, "Postage for a postcard", 95, new int[]{8838}},
            {1040, "Aluminium rail wall holder", 999, new int[]{8192, 8193, 8194}},
            {1041, "Hook wall holder", 499, new int[]{8192, 8193, 8194, 9082, 9083}},
            {1050, "Video storage 1 year", 199, new int[]{8581, 8582, 8583}},
            {1051, "Video storage 3 years", 499, new int[]{8581, 8582, 8583}},
            {1052, "Video storage 5 years", 699, new int[]{8581, 8582, 8583}},
            {1053, "Video storage 10 years", 999, new int[]{8581, 8582, 8583}},
            {1054, "Video storage 30 years", 1999, new int[]{8581, 8582, 8583}},
    };

    /** transfer id, shipping group, name, price in cents by mail (collecting at a store is free) */
    private static final Object[][] TRANSFERS = {
            {1, GROUP_PRINTS, "Shipping of prints", 299},
            {2, GROUP_PRODUCTS, "Shipping of photo products", 499},
    };

    /** id, customer id, name, street, zip, city, country, phone, latitude, longitude, prints on site */
    static final Object[][] STORES = {
            {"1001", "C-81", "Photo store Oldenburg", "Lange Straße 12", "26122", "Oldenburg", "DE", "0441 123456", 53.1410, 8.2140, true},
            {"1002", "C-82", "Photo store Hamburg", "Mönckebergstraße 7", "20095", "Hamburg", "DE", "040 123456", 53.5505, 10.0013, true},
            {"1003", "C-83", "Photo store Berlin", "Alexanderplatz 3", "10178", "Berlin", "DE", "030 123456", 52.5219, 13.4132, false},
            {"1004", "C-84", "Photo store München", "Kaufingerstraße 20", "80331", "München", "DE", "089 123456", 48.1379, 11.5734, true},
            {"1005", "C-85", "Photo store Köln", "Hohe Straße 50", "50667", "Köln", "DE", "0221 123456", 50.9384, 6.9568, false},
    };

    /** the partner's customer service: phone numbers and e-mail addresses */
    private static final String[] HOTLINE_PHONES = {"0441 9876540"};
    private static final String[] HOTLINE_EMAILS = {"service@photo-partner.example"};

    /** zip, city, street: the places the address check knows */
    static final String[][] PLACES = {
            {"26122", "Oldenburg", "Lange Straße"},
            {"26122", "Oldenburg", "Achternstraße"},
            {"26133", "Oldenburg", "Cloppenburger Straße"},
            {"20095", "Hamburg", "Mönckebergstraße"},
            {"20095", "Hamburg", "Spitalerstraße"},
            {"10178", "Berlin", "Alexanderplatz"},
            {"10117", "Berlin", "Friedrichstraße"},
            {"80331", "München", "Kaufingerstraße"},
            {"50667", "Köln", "Hohe Straße"},
    };

    private final Map<Integer, Object[]> mArticles = new LinkedHashMap<>();
    private final Map<Integer, Object[]> mAddOns = new LinkedHashMap<>();

    Catalogue() {
        for (Object[] a : ARTICLES) {
            mArticles.put((Integer) a[0], a);
        }
        for (Object[] a : ADD_ONS) {
            mAddOns.put((Integer) a[0], a);
        }
    }

    boolean hasArticle(int id) {
        return mArticles.containsKey(id) || mAddOns.containsKey(id);
    }

    String name(int id) {
        Object[] a = mArticles.containsKey(id) ? mArticles.get(id) : mAddOns.get(id);
        return a != null ? (String) a[1] : null;
    }

    /**
     * Price in cents of one piece of an article or add-on when the given quantity is ordered:
     * prints get cheaper from 50 and from 100 pieces.
     */
    int unitPrice(int id, int quantity) {
        if (mAddOns.containsKey(id)) {
            return (Integer) mAddOns.get(id)[2];
        }
        Object[] a = mArticles.get(id);
        int price = (Integer) a[3];
        if ((Integer) a[2] == GROUP_PRINTS && price < 100) {
            price = quantity >= 100 ? price * 80 / 100 : quantity >= 50 ? price * 90 / 100 : price;
        }
        return price;
    }

    /**
     * What one position costs: the article's pieces, the pages beyond the minimum (in page steps
     * of the first add-on's price), and its supplements.
     */
    long positionSum(int articleId, int quantity, int pageCount, int[][] supplements) {
        Object[] a = mArticles.get(articleId);
        long sum = (long) unitPrice(articleId, quantity) * quantity;
        int minPages = (Integer) a[4];
        if (minPages > 0 && pageCount > minPages) {
            sum += (long) (pageCount - minPages) / 2 * unitPrice(1001, 1) * quantity;
        }
        for (int[] s : supplements) {
            sum += (long) unitPrice(s[0], s[1]) * s[1];
        }
        return sum;
    }

    /** Shipping charge by mail for the given shipping group. */
    int transferPrice(int group) {
        for (Object[] t : TRANSFERS) {
            if ((Integer) t[1] == group) {
                return (Integer) t[3];
            }
        }
        return 0;
    }

    int group(int articleId) {
        Object[] a = mArticles.get(articleId);
        return a != null ? (Integer) a[2] : GROUP_PRODUCTS;
    }

    /** Pages allowed for an article: {min, max, step}, min 0 for articles without pages. */
    int[] pages(int articleId) {
        Object[] a = mArticles.get(articleId);
        return new int[]{(Integer) a[4], (Integer) a[5], (Integer) a[6]};
    }

    /** The price rows of an article for the given delivery types. */
    private JsonArray basePrices(int id, int... deliveryTypes) {
        JsonArray rows = new JsonArray();
        for (int deliveryType : deliveryTypes) {
            int[] tiers = mAddOns.containsKey(id) || (Integer) mArticles.get(id)[2] != GROUP_PRINTS ? new int[]{1} : new int[]{1, 50, 100};
            for (int quantity : tiers) {
                JsonObject row = new JsonObject();
                row.addProperty("price", unitPrice(id, quantity));
                row.addProperty("quantity", quantity);
                row.addProperty("deliveryType", deliveryType);
                row.addProperty("inputSource", INPUT_SOURCE);
                rows.add(row);
            }
        }
        return rows;
    }

    /** The articles with their price rows (mail order and, where given, store pick-up). */
    JsonArray articles(int... deliveryTypes) {
        JsonArray list = new JsonArray();
        for (Object[] a : ARTICLES) {
            JsonObject o = new JsonObject();
            o.addProperty("id", (Integer) a[0]);
            o.addProperty("name", (String) a[1]);
            o.addProperty("group", (Integer) a[2]);
            o.addProperty("type", (Integer) a[2]);
            if ((Integer) a[4] > 0) {
                o.addProperty("minPages", (Integer) a[4]);
                o.addProperty("maxPages", (Integer) a[5]);
                o.addProperty("pageStep", (Integer) a[6]);
            }
            if ((Integer) a[7] > 0) {
                JsonObject size = new JsonObject();
                size.addProperty("width", (Integer) a[7]);
                size.addProperty("height", (Integer) a[8]);
                o.add("size", size);
            }
            JsonArray times = new JsonArray();
            for (int deliveryType : deliveryTypes) {
                JsonObject t = new JsonObject();
                t.addProperty("deliveryType", deliveryType);
                t.addProperty("express", 0);
                t.addProperty("days", deliveryType == MAIL_ORDER ? ((Integer) a[2] == GROUP_PRINTS ? "2-3" : "4-6") : "3");
                times.add(t);
            }
            o.add("shippingTimes", times);
            o.add("basePrices", basePrices((Integer) a[0], deliveryTypes));
            list.add(o);
        }
        return list;
    }

    private JsonArray addOns() {
        JsonArray list = new JsonArray();
        for (Object[] a : ADD_ONS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", (Integer) a[0]);
            o.addProperty("name", (String) a[1]);
            JsonArray linked = new JsonArray();
            for (int id : (int[]) a[3]) {
                linked.add(id);
            }
            o.add("linkedArticles", linked);
            JsonArray forms = new JsonArray();
            for (String form : a.length > 4 ? (String[]) a[4] : new String[0]) {
                forms.add(form);
            }
            o.add("forms", forms);
            o.add("basePrices", basePrices((Integer) a[0], MAIL_ORDER, POINT_OF_SALES));
            list.add(o);
        }
        return list;
    }

    private JsonArray transfers() {
        JsonArray list = new JsonArray();
        for (Object[] t : TRANSFERS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", (Integer) t[0]);
            o.addProperty("group", (Integer) t[1]);
            o.addProperty("model", 1);
            o.addProperty("name", (String) t[2]);
            JsonArray rows = new JsonArray();
            for (int deliveryType : new int[]{MAIL_ORDER, POINT_OF_SALES}) {
                JsonObject row = new JsonObject();
                row.addProperty("price", deliveryType == MAIL_ORDER ? (Integer) t[3] : 0);
                row.addProperty("quantity", 1);
                row.addProperty("deliveryType", deliveryType);
                row.addProperty("inputSource", INPUT_SOURCE);
                rows.add(row);
            }
            o.add("basePrices", rows);
            list.add(o);
        }
        return list;
    }

    private static JsonArray idNames(Object... idsAndNames) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            JsonObject o = new JsonObject();
            if (idsAndNames[i] instanceof Integer) {
                o.addProperty("id", (Integer) idsAndNames[i]);
            } else {
                o.addProperty("id", (String) idsAndNames[i]);
            }
            o.addProperty("name", (String) idsAndNames[i + 1]);
            list.add(o);
        }
        return list;
    }

    /** {"phones": [{"number"}], "emails": [{"address"}]} */
    private static JsonObject hotline() {
        JsonArray phones = new JsonArray();
        for (String number : HOTLINE_PHONES) {
            JsonObject o = new JsonObject();
            o.addProperty("number", number);
            phones.add(o);
        }
        JsonArray emails = new JsonArray();
        for (String address : HOTLINE_EMAILS) {
            JsonObject o = new JsonObject();
            o.addProperty("address", address);
            emails.add(o);
        }
        JsonObject h = new JsonObject();
        h.add("phones", phones);
        h.add("emails", emails);
        return h;
    }

    /** The content of the orderingDetails answer. */
    JsonObject orderingDetails() {
        JsonObject c = new JsonObject();
        c.addProperty("currency", CURRENCY);
        c.add("countries", idNames("DE", "Deutschland", "AT", "Österreich"));
        c.add("languages", idNames("de", "Deutsch", "en", "English"));
        // ids of the app's PaymentMethod: bill, credit card, PayPal, payment at the store
        c.add("payMethods", idNames(1, "Bill", 2, "Credit card", 5, "PayPal", 8, "Payment at the store"));
        c.add("shipmentMethods", idNames(1, "Standard", 2, "Express"));
        c.add("articles", articles(MAIL_ORDER, POINT_OF_SALES));
        c.add("addOns", addOns());
        c.add("transfers", transfers());
        JsonArray types = new JsonArray();
        types.add(MAIL_ORDER);
        types.add(POINT_OF_SALES);
        c.add("deliveryTypes", types);
        c.addProperty("inputSource", INPUT_SOURCE);
        c.addProperty("pushNotifications", false);
        c.add("hotline", hotline());
        return c;
    }
}
