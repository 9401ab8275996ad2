/*
 * Builds a centred row of a minus button, the count text and a plus button, and adds it under the
 * sheet's quantity title. Both buttons go through changeAmount, which turns down counts below one
 * or equal to the current one, stores the count through setAmount and only then tells the
 * listener. Called from outside, setAmount only stores and shows the count. mAmount is the only
 * state the buttons, the text and the listener share.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.print.R;

/**
 * The sheet to choose how many copies of each photo are printed: at least one, counted up and
 * down with two buttons.
 */
public class ViewBottomSheetPhotoCount extends ViewBottomSheet {

    public interface OnChangeAmount {
        void onChangeAmount(int amount);
    }

    private final TextView mAmountText;
    private OnChangeAmount mListener;
    /**
     * Starts at one, so the sheet shows one copy until setAmount is called.
     */
    private int mAmount = 1;

    public ViewBottomSheetPhotoCount(Context context) {
        super(context, R.string.print_settings_quantity);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        int padding = UIProperties.GetPadding();
        row.setPadding(padding, padding, padding, padding);

        Button less = new Button(context);
        less.setText("\u2212");
        // At a count of 1 this asks for 0, which changeAmount drops, so the minus button never
        // takes the count below one.
        less.setOnClickListener(v -> changeAmount(mAmount - 1));
        mAmountText = new TextView(context);
        mAmountText.setGravity(Gravity.CENTER);
        mAmountText.setMinWidth(UIProperties.dipToPix(64));
        Button more = new Button(context);
        more.setText("+");
        more.setOnClickListener(v -> changeAmount(mAmount + 1));

        row.addView(less);
        row.addView(mAmountText);
        row.addView(more);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs last, once mAmountText exists, so the text shows the starting count of 1.
        showAmount();
    }

    public void setListenerOnChangeAmount(OnChangeAmount listener) {
        mListener = listener;
    }

    /**
     * Shows the amount (at least one); tells no listener.
     */
    public void setAmount(int amount) {
        mAmount = Math.max(1, amount);
        showAmount();
    }

    private void showAmount() {
        // The plural form is picked by mAmount, and the same number is passed as a string to fill
        // the text.
        mAmountText.setText(getResources().getQuantityString(R.plurals.copies_x, mAmount, Integer.toString(mAmount)));
    }

    private void changeAmount(int amount) {
        // For example, at 1 a minus tap asks for 0 and stops here; an unchanged count stops too,
        // so the listener hears only of real changes.
        if (amount < 1 || amount == mAmount) {
            return;
        }
        setAmount(amount);
        if (mListener != null) {
            // Sends the stored value, which is the requested one, since anything below one was
            // turned down above.
            mListener.onChangeAmount(mAmount);
        }
    }
}
