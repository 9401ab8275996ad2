package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.R;

/**
 * A row of the price list's choices: the name of a product, format or paper and, if given, its
 * price (e.g. the lowest one of its articles).
 */
public class ViewPriceListEntry extends LinearLayout {

    private final TextView mTitle;
    private final TextView mPrice;

    public ViewPriceListEntry(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextAppearance(context, R.style.TextAppearance_Medium);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mPrice = new TextView(context);
        mPrice.setTextAppearance(context, R.style.TextAppearance_Small);
        mPrice.setGravity(Gravity.END);
        mPrice.setVisibility(GONE);
        addView(mPrice, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * @param price the formatted price, null or empty for none
     */
    public void setPrice(String price) {
        mPrice.setText(price);
        mPrice.setVisibility(price == null || price.isEmpty() ? GONE : VISIBLE);
    }
}
