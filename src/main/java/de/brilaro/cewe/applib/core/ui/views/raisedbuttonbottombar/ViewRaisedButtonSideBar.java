/*
 * Side-bar variant that additionally holds a disclaimer text, a total-price text and a
 * price-detail scroll view from its own layout.
 */
package de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import de.brilaro.cewe.applib.core.R;

public class ViewRaisedButtonSideBar extends AbsViewRaisedButtonBar {

    private TextView mDisclaimerText;
    private TextView mTotalPrice;
    private ScrollView mScrollView;

    public ViewRaisedButtonSideBar(Context context) {
        super(context);
        // Runs after the base constructor has inflated mContent, so the lookups find the views.
        // Both classes declare a private init, so each constructor calls its own and neither
        // overrides the other.
        init();
    }

    public ViewRaisedButtonSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewRaisedButtonSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.raised_button_side_bar;
    }

    private void init() {
        mDisclaimerText = mContent.findViewById(R.id.side_bar_disclaimer);
        mTotalPrice = mContent.findViewById(R.id.side_bar_totalprice);
        mScrollView = mContent.findViewById(R.id.side_bar_pricedetailscroll);
    }

    public void setDisclaimerText(CharSequence disclaimer) {
        mDisclaimerText.setText(disclaimer);
    }

    /**
     * Replaces the base behaviour: the listener goes to the disclaimer and total price, and no
     * background is changed.
     */
    @Override
    public void setPriceViewClickListener(OnClickListener listener) {
        mDisclaimerText.setOnClickListener(listener);
        mTotalPrice.setOnClickListener(listener);
    }

    public void setTotalPrice(CharSequence text) {
        mTotalPrice.setText(text);
    }

    /**
     * One colour resource is applied to all three texts, the last one being the base price view.
     */
    public void setTextColor(@ColorRes int colorRes) {
        mTotalPrice.setTextColor(getContext().getResources().getColor(colorRes));
        mDisclaimerText.setTextColor(getContext().getResources().getColor(colorRes));
        setPriceViewTextColor(colorRes);
    }
}
