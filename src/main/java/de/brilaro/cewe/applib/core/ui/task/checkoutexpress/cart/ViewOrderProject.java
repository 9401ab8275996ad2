/*
 * Shows one cart project as three stacked text lines: a bold title, the articles and the copy
 * count. setShowQuantity may be called before or after setModel, because both read the remembered
 * flag.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;

/**
 * The text of a project of an order: its title, its description (the articles) and, unless turned
 * off, the number of copies.
 */
public class ViewOrderProject extends LinearLayout {

    private final TextView mTitle;
    private final TextView mDescription;
    private final TextView mQuantity;
    /**
     * Kept so that a later setModel does not bring back a quantity that was turned off; true until
     * set otherwise.
     */
    private boolean mShowQuantity = true;

    public ViewOrderProject(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mDescription = new TextView(context);
        mQuantity = new TextView(context);
        addView(mTitle);
        addView(mDescription);
        addView(mQuantity);
    }

    public void setShowQuantity(boolean showQuantity) {
        mShowQuantity = showQuantity;
        mQuantity.setVisibility(showQuantity ? VISIBLE : GONE);
    }

    public void setModel(ModelProject model) {
        mTitle.setText(model.getTitle());
        mDescription.setText(model.getDescription());
        // Hidden for a null or empty description, so no blank line is left between title and
        // quantity.
        mDescription.setVisibility(model.getDescription() == null || model.getDescription().isEmpty() ? GONE : VISIBLE);
        // The count picks the plural form and also fills the format, so one copy and three copies
        // can read differently.
        mQuantity.setText(getResources().getQuantityString(R.plurals.copies_x_capital_letter, model.getQuantity(), model.getQuantity()));
        mQuantity.setVisibility(mShowQuantity ? VISIBLE : GONE);
    }
}
