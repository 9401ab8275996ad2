package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.core.i18n.Money;

/**
 * The foot of the cart: the price of the whole cart and the way to the checkout.
 */
public class ViewTotal extends LinearLayout {

    private final TextView mPrice;

    /**
     * @param onCheckout   run when the user goes to the checkout
     * @param paddingDip   space around the row
     * @param textSizeSp   size of the price
     */
    public ViewTotal(UIController<?> controller, Runnable onCheckout, int paddingDip, int textSizeSp) {
        super(controller.getContext());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = UIProperties.dipToPix(paddingDip);
        setPadding(padding, padding, padding, padding);

        mPrice = new TextView(getContext());
        mPrice.setTypeface(Typeface.DEFAULT_BOLD);
        mPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        addView(mPrice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button checkout = new Button(getContext());
        checkout.setText(R.string.nav_checkout);
        checkout.setOnClickListener(v -> onCheckout.run());
        addView(checkout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPrice(Money price) {
        mPrice.setText(Formatter.formatMoney(getContext(), price));
    }
}
