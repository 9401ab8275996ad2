package de.brilaro.cewe.applib.core.ui.task.assistent.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.wdyppm.v1.RefinementType;

/**
 * A tile of the refinements a product can be ordered with (a foil or varnish on the cover): its
 * picture, its name and what it adds to the price. The chosen tile is framed; tapping a tile
 * tells the listener, which checks it (and unchecks the others).
 */
public class ViewRefinementSelectionTile extends LinearLayout {

    /**
     * Told when the user taps the tile.
     */
    public interface OnRefinementTypeSelectedListener {
        void onRefinementTypeSelected();
    }

    private static final int COLOR_CHECKED = Color.rgb(0, 102, 204);

    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mPrice;
    private final GradientDrawable mFrame = new GradientDrawable();
    private int mRefinementId;
    private RefinementType mRefinementType = RefinementType.NONE;
    private boolean mChecked;
    private OnRefinementTypeSelectedListener mListener;

    public ViewRefinementSelectionTile(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        final int padding = UIProperties.dipToPix(8);
        setPadding(padding, padding, padding, padding);

        mImage = new AppCompatImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final int size = UIProperties.dipToPix(96);
        addView(mImage, new LayoutParams(size, size));
        mTitle = new AppCompatTextView(context);
        mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitle.setTextColor(Color.BLACK);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPrice = new AppCompatTextView(context);
        mPrice.setGravity(Gravity.CENTER_HORIZONTAL);
        mPrice.setTextColor(Color.DKGRAY);
        addView(mPrice, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mFrame.setCornerRadius(UIProperties.dipToPix(4));
        setBackground(mFrame);
        setChecked(false);

        setOnClickListener(v -> {
            final OnRefinementTypeSelectedListener listener = mListener;
            if (listener != null) {
                listener.onRefinementTypeSelected();
            }
        });
    }

    /**
     * @param title          the name of the refinement
     * @param priceText      what it adds to the price; null hides the price line
     * @param drawableRes    its picture
     * @param refinementId   the article id of the add-on that orders it, 0 for none
     * @param refinementType the refinement
     */
    public void setViewData(String title, String priceText, int drawableRes, int refinementId, RefinementType refinementType) {
        mTitle.setText(title);
        mPrice.setText(priceText);
        mPrice.setVisibility(priceText == null ? GONE : VISIBLE);
        if (drawableRes != 0) {
            mImage.setImageResource(drawableRes);
        }
        mRefinementId = refinementId;
        mRefinementType = refinementType;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        mFrame.setColor(checked ? Color.argb(24, 0, 102, 204) : Color.TRANSPARENT);
        mFrame.setStroke(UIProperties.dipToPix(checked ? 2 : 1), checked ? COLOR_CHECKED : Color.LTGRAY);
        setSelected(checked);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setOnRefinementTypeSelectedListener(OnRefinementTypeSelectedListener listener) {
        mListener = listener;
    }

    /**
     * The article id of the add-on that orders the refinement, 0 for none.
     */
    public int getRefinementId() {
        return mRefinementId;
    }

    public RefinementType getRefinementType() {
        return mRefinementType;
    }
}
