package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.assistent.IFeatureDescriptionProvider;

/**
 * The preview of a design with its feature badges and its name on top of the image.
 */
public class ViewImageWithDesignInfoAndName extends ViewImageWithDesignInfo {

    private final TextView mName;

    public ViewImageWithDesignInfoAndName(Context context, IFeatureDescriptionProvider featureDescriptionProvider) {
        super(context, featureDescriptionProvider);
        mName = new TextView(context);
        mName.setSingleLine(true);
        mName.setTextColor(0xFFFFFFFF);
        mName.setBackgroundColor(0x99000000);
        int padding = UIProperties.GetMarginMin();
        mName.setPadding(padding, padding, padding, padding);
        mName.setVisibility(GONE);
        addView(mName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /**
     * @param name the design's name; null or empty hides it
     */
    public void setName(String name) {
        mName.setText(name);
        mName.setVisibility(name == null || name.isEmpty() ? GONE : VISIBLE);
    }
}
