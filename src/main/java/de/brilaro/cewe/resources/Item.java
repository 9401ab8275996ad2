package de.brilaro.cewe.resources;

/**
 * An entry of a choice, e.g. a design style in an assistant: its id and its places in the order
 * it is shown and in the order it is selected by default.
 */
public class Item {

    private String mId;
    private int mViewOrder;
    private int mSelectOrder;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getViewOrder() {
        return mViewOrder;
    }

    public void setViewOrder(int viewOrder) {
        mViewOrder = viewOrder;
    }

    public int getSelectOrder() {
        return mSelectOrder;
    }

    public void setSelectOrder(int selectOrder) {
        mSelectOrder = selectOrder;
    }
}
