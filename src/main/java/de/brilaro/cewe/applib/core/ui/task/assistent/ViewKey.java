package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.ds.onlineassets.FeaturesOnlineAssets;

/**
 * The legend under the designs: an icon and a text for each feature the provider describes.
 * It is built again each time it is shown, so features found while the designs loaded appear.
 */
public class ViewKey extends LinearLayout {

    private final int mPadding;
    private final IFeatureDescriptionProvider mProvider;
    private final int mIconSize;

    /**
     * @param padding  the room between the entries
     * @param iconSize the size of the icons in pixels
     */
    public ViewKey(Context context, int padding, IFeatureDescriptionProvider provider, int iconSize) {
        super(context);
        mPadding = padding;
        mProvider = provider;
        mIconSize = iconSize;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    /**
     * Builds the entries again from the provider.
     */
    public void refresh() {
        removeAllViews();
        for (FeaturesOnlineAssets feature : FeaturesOnlineAssets.values()) {
            IFeatureDescriptionProvider.FeatureDescription description = mProvider.getFeatureDescription(feature);
            if (description == null) {
                continue;
            }
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(description.getIconRes());
            LayoutParams iconParams = new LayoutParams(mIconSize, mIconSize);
            iconParams.leftMargin = getChildCount() == 0 ? 0 : mPadding;
            addView(icon, iconParams);

            TextView text = new TextView(getContext());
            text.setText(description.getTextRes());
            LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = mPadding / 2;
            addView(text, textParams);
        }
        setVisibility(getChildCount() == 0 ? GONE : VISIBLE);
    }
}
