package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.graphics.drawable.Drawable;

import java.util.concurrent.Future;

/**
 * One tile of an assistant's option list: an id with its caption, its images and its place in
 * the display order and in the order in which a default is chosen.
 */
public class AssistentItem {

    private String mId;
    private String mCaption;
    private int mOrder;
    private int mSelectionOrder;
    private int mDrawableResource;
    private Future<Drawable> mSmallDrawable;
    private Future<Drawable> mBigDrawable;
    private boolean mIsMulticolor;
    private boolean mSelected;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    /**
     * @return the position in the displayed list
     */
    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    /**
     * @return the rank when a default tile is picked, lowest first
     */
    public int getSelectionOrder() {
        return mSelectionOrder;
    }

    public void setSelectionOrder(int selectionOrder) {
        mSelectionOrder = selectionOrder;
    }

    /**
     * @return a drawable resource shown on the tile, 0 for none
     */
    public int getDrawableResource() {
        return mDrawableResource;
    }

    public void setDrawableResource(int drawableResource) {
        mDrawableResource = drawableResource;
    }

    /**
     * @return the image for the tile, loaded in the background
     */
    public Future<Drawable> getSmallDrawable() {
        return mSmallDrawable;
    }

    public void setSmallDrawable(Future<Drawable> smallDrawable) {
        mSmallDrawable = smallDrawable;
    }

    /**
     * @return the image for the zoomed preview, loaded in the background
     */
    public Future<Drawable> getBigDrawable() {
        return mBigDrawable;
    }

    public void setBigDrawable(Future<Drawable> bigDrawable) {
        mBigDrawable = bigDrawable;
    }

    public boolean isMulticolor() {
        return mIsMulticolor;
    }

    public void setIsMulticolor(boolean isMulticolor) {
        mIsMulticolor = isMulticolor;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
