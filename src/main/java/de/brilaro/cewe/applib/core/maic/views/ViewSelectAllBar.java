/*
 * Text bar that toggles between a select-all label and a deselect-all label, each with its own
 * click action. Each state setter sets the text through main.runNow and replaces the click
 * listener. With automatic change on, a click runs the action and then switches the bar to the
 * other state. A state whose text is null is never entered.
 */
package de.brilaro.cewe.applib.core.maic.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;

public class ViewSelectAllBar extends AppCompatTextView {
    private Runnable mOnSelectAll;
    private Runnable mOnDeselectAll;
    private CharSequence mSelectText;
    private CharSequence mDeselectText;
    /**
     * When true, a click flips the bar to the opposite state after its action runs.
     */
    private boolean mAutomaticChange;

    public ViewSelectAllBar(Context context) {
        super(context);

        init();
    }

    public ViewSelectAllBar(Context context, CharSequence select, CharSequence deselect) {
        this(context);
        mSelectText = select;
        mDeselectText = deselect;
    }

    private void init() {
        setTextColor(getResources().getColor(R.color.href));
        setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);

        int padding = UIProperties.dipToPix(8);
        // The left padding is doubled: with 8 dip, the left is 16 dip and the other sides are 8,
        // and the height is fixed at 50 dip below.
        setPadding(2 * padding, padding, padding, padding);

        setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        setGravity(Gravity.CENTER_VERTICAL);

        setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(50)));
    }

    public void setSelectText(CharSequence text) {
        mSelectText = text;
    }

    public void setDeselectText(CharSequence text) {
        mDeselectText = text;
    }

    public void setOnSelectAll(Runnable onSelectAll) {
        mOnSelectAll = onSelectAll;
    }

    public void setOnDeselectAll(Runnable onDeselectAll) {
        mOnDeselectAll = onDeselectAll;
    }

    public void setSelectAllState() {
        // With no select text the call does nothing, so the previous text and click listener stay.
        if (mSelectText == null) {
            return;
        }
        main.runNow(() -> setText(mSelectText));
        setOnClickListener((l) -> {
            // With no select action set, a click does nothing and the state does not flip.
            if (mOnSelectAll != null) {
                mOnSelectAll.run();
                if (mAutomaticChange) {
                    setDeselectAllState();
                }
            }
        });
    }

    public void setDeselectAllState() {
        // With no deselect text the call is ignored, keeping the current text and click listener.
        if (mDeselectText == null) {
            return;
        }
        main.runNow(() -> setText(mDeselectText));
        setOnClickListener((l) -> {
            // With no deselect action, a click has no effect and the bar keeps the deselect state.
            if (mOnDeselectAll != null) {
                mOnDeselectAll.run();
                if (mAutomaticChange) {
                    setSelectAllState();
                }
            }
        });
    }

    public void setChangeAutomatically(boolean changeAutomatically) {
        mAutomaticChange = changeAutomatically;
    }
}
