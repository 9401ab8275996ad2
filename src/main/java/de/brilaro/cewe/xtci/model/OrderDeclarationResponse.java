package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * Answer of the order declaration: the new order's id and upload token, or, when the service
 * rejects it as a duplicate (code 10), the id and time of the earlier equal order.
 */
public class OrderDeclarationResponse extends Response<OrderDeclarationResponse.Content> {

    public OrderDeclarationResponse(JSONObject json) {
        setHead(Head.fromJSON(json.optJSONObject("head")));
        JSONObject c = json.optJSONObject("content");
        setContent(new Content(c != null ? c : new JSONObject()));
    }

    public static class Content {
        private final InnerElementString mOrderId;
        private final InnerElementString mUploadToken;
        private final InnerElementString mPreviousOrderId;
        private final InnerElementString mPreviousOrderTimeStamp;
        private final long mBillSum;
        private final String mCurrency;

        Content(JSONObject json) {
            mBillSum = json.optLong("billSum");
            mCurrency = json.optString("currency", null);
            mOrderId = InnerElementString.opt(json, "orderId");
            mUploadToken = InnerElementString.opt(json, "uploadToken");
            mPreviousOrderId = InnerElementString.opt(json, "previousOrderId");
            mPreviousOrderTimeStamp = InnerElementString.opt(json, "previousOrderTimeStamp");
        }

        public InnerElementString getOrderId() {
            return mOrderId;
        }

        /**
         * Token that the order's files are uploaded with.
         */
        public InnerElementString getUploadToken() {
            return mUploadToken;
        }

        /**
         * What the order costs in the currency's smallest unit, shipping included.
         */
        public long getBillSum() {
            return mBillSum;
        }

        public String getCurrency() {
            return mCurrency;
        }

        public InnerElementString getPreviousOrderId() {
            return mPreviousOrderId;
        }

        /**
         * Time of the earlier order, as the service gives it (yyyy-MM-dd'T'HH:mm:ss).
         */
        public InnerElementString getPreviousOrderTimeStamp() {
            return mPreviousOrderTimeStamp;
        }
    }
}
