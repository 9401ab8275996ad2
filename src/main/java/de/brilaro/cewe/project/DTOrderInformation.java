package de.brilaro.cewe.project;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * The orders a project was part of, as the project index stores them: order id and the time
 * stamp of the order, oldest first.
 */
public class DTOrderInformation extends ImmutableDataTransfer<DTOrderInformation.CWOrderInformations> {

    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTOrderInformation>() {
            @Override
            public Function<DTOrderInformation, CWOrderInformations> getFactory() {
                return DTOrderInformation::new;
            }

            @Override
            public Class<DTOrderInformation> getType() {
                return DTOrderInformation.class;
            }

            /**
             * Returns null when the key is absent or not an array.
             */
            @Override
            public DTOrderInformation read(JSONObject json) {
                JSONArray arr = json.optJSONArray(getFieldName());
                return arr == null ? null : new DTOrderInformation(CWOrderInformations.fromJson(arr));
            }

            @Override
            public void write(DTOrderInformation field, JSONObject json) {
                json.put(getFieldName(), field.getValue().toJson());
            }

            @Override
            public String getFieldName() {
                return "orderInformation";
            }
        });
    }

    /**
     * One order: its id at the order service and the time stamp the service gave it. Used as key
     * of the maps that hand the orders of a purchase from screen to screen.
     */
    public static class CWOrderInfomation implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String mOrderId;
        private final String mTimestamp;

        public CWOrderInfomation(String orderId, String timestamp) {
            mOrderId = orderId;
            mTimestamp = timestamp;
        }

        public String getOrderId() {
            return mOrderId;
        }

        public String getTimestamp() {
            return mTimestamp;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CWOrderInfomation)) {
                return false;
            }
            CWOrderInfomation other = (CWOrderInfomation) o;
            return String.valueOf(mOrderId).equals(String.valueOf(other.mOrderId))
                    && String.valueOf(mTimestamp).equals(String.valueOf(other.mTimestamp));
        }

        @Override
        public int hashCode() {
            return String.valueOf(mOrderId).hashCode() * 31 + String.valueOf(mTimestamp).hashCode();
        }

        @Override
        public String toString() {
            return "Order{" + mOrderId + " at " + mTimestamp + "}";
        }
    }

    /**
     * The orders of a project, in the order they were placed.
     */
    public static class CWOrderInformations {
        private final List<CWOrderInfomation> mOrderInformations;

        public CWOrderInformations(List<CWOrderInfomation> orderInformations) {
            mOrderInformations = Collections.unmodifiableList(new ArrayList<>(orderInformations));
        }

        public List<CWOrderInfomation> getOrderInformations() {
            return mOrderInformations;
        }

        /**
         * @return these orders and the given one after them; the same orders if it is there already
         */
        public CWOrderInformations add(CWOrderInfomation info) {
            if (mOrderInformations.contains(info)) {
                return this;
            }
            List<CWOrderInfomation> list = new ArrayList<>(mOrderInformations);
            list.add(info);
            return new CWOrderInformations(list);
        }

        JSONArray toJson() {
            JSONArray arr = new JSONArray();
            for (CWOrderInfomation info : mOrderInformations) {
                JSONObject o = new JSONObject();
                o.put("orderId", info.getOrderId());
                o.put("timestamp", info.getTimestamp());
                arr.put(o);
            }
            return arr;
        }

        static CWOrderInformations fromJson(JSONArray arr) {
            List<CWOrderInfomation> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                list.add(new CWOrderInfomation(o.optString("orderId", ""), o.optString("timestamp", "")));
            }
            return new CWOrderInformations(list);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CWOrderInformations && mOrderInformations.equals(((CWOrderInformations) o).mOrderInformations);
        }

        @Override
        public int hashCode() {
            return mOrderInformations.hashCode();
        }
    }

    public DTOrderInformation(CWOrderInformations informations) {
        super(informations);
    }

    @Override
    public DTOrderInformation setValue(CWOrderInformations newValue) {
        return new DTOrderInformation(newValue);
    }

    /**
     * Loads the class, which registers the JSON serializer.
     */
    public static void init() {
    }
}
