package de.brilaro.shoppingcart;

import java.io.Serializable;

/**
 * One position of the shopping cart: a project (its content id) ordered count times.
 */
public class Order implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mId;
    private final String mContentId;
    private final int mCount;

    /**
     * @param id        the id of the position in the cart
     * @param contentId the id of the ordered project
     * @param count     how many copies are ordered
     */
    public Order(String id, String contentId, int count) {
        mId = id;
        mContentId = contentId;
        mCount = count;
    }

    public String getId() {
        return mId;
    }

    public String getContentId() {
        return mContentId;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        return "Order{" + mId + ", content=" + mContentId + ", count=" + mCount + "}";
    }
}
