package de.brilaro.cewe.xtci.model.order_info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer of the order info operation: the state of the orders of one order id, each with its
 * positions. Field names follow the service's JSON.
 */
public class OrderInfoList {

    public final List<Order> orders = new ArrayList<>();

    public static OrderInfoList fromJSON(JSONObject json) {
        OrderInfoList l = new OrderInfoList();
        JSONArray a = json.optJSONArray("orders");
        for (int i = 0; a != null && i < a.length(); i++) {
            l.orders.add(new Order(a.optJSONObject(i)));
        }
        return l;
    }

    public static class Order {
        public final long customer_id;
        public final long lab_order_id;
        /**
         * Order time as yyyy-MM-dd'T'HH:mm:ss.
         */
        public final String timestamp;
        /**
         * Production state, the name of one of the app's order status entries.
         */
        public final String status;
        /**
         * Parcel tracking page, null until shipped.
         */
        public final String tracking_link;
        public final List<Position> positions = new ArrayList<>();

        Order(JSONObject json) {
            customer_id = json.optLong("customer_id");
            lab_order_id = json.optLong("lab_order_id");
            timestamp = json.optString("timestamp", null);
            status = json.optString("status", null);
            tracking_link = json.has("tracking_link") && !json.isNull("tracking_link") ? json.optString("tracking_link") : null;
            JSONArray a = json.optJSONArray("positions");
            for (int i = 0; a != null && i < a.length(); i++) {
                positions.add(new Position(a.optJSONObject(i)));
            }
        }
    }

    public static class Position {
        public final int art_id;
        public final String title;
        public final int quantity;

        Position(JSONObject json) {
            art_id = json.optInt("art_id");
            title = json.optString("title", null);
            quantity = json.optInt("quantity", 1);
        }
    }
}
