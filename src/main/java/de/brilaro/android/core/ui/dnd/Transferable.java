package de.brilaro.android.core.ui.dnd;

/**
 * What a drag carries: the data, and its flavor, by which a drop target tells whether it takes
 * the data (e.g. the class of the tool the drag started from).
 */
public class Transferable {

    private final Object mFlavor;
    private final Object mData;

    public Transferable(Object flavor, Object data) {
        mFlavor = flavor;
        mData = data;
    }

    public Object getFlavor() {
        return mFlavor;
    }

    public Object getData() {
        return mData;
    }

    /**
     * @return the data if it is of the type, else null
     */
    public <T> T getData(Class<T> type) {
        return type.isInstance(mData) ? type.cast(mData) : null;
    }

    @Override
    public String toString() {
        return "Transferable{" + mFlavor + ": " + mData + "}";
    }
}
