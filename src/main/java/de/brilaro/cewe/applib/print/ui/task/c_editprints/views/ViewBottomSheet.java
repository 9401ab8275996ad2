package de.brilaro.cewe.applib.print.ui.task.c_editprints.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A sheet of choices that slides up from the bottom of a CoordinatorLayout (its layout params
 * carry a {@link BottomSheetBehavior}): hidden at first, opened and closed by
 * {@link #toggleBottomSheet()}, closed when a choice is made. It tells its {@link OnCloseSheet}
 * when it is closed.
 */
public abstract class ViewBottomSheet extends LinearLayout {

    /**
     * Told when a sheet is closed, by a choice, by dragging it down or by the code.
     */
    public interface OnCloseSheet {
        void onCloseSheet(ViewBottomSheet sheet);
    }

    private OnCloseSheet mOnCloseSheet;
    private BottomSheetBehavior<View> mBehavior;

    private final BottomSheetBehavior.BottomSheetCallback mCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN && mOnCloseSheet != null) {
                mOnCloseSheet.onCloseSheet(ViewBottomSheet.this);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    protected ViewBottomSheet(Context context, int titleRes) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        int padding = UIProperties.GetPadding();
        setPadding(0, padding, 0, padding);
        TextView title = new TextView(context);
        title.setText(titleRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(2 * padding, padding, 2 * padding, padding);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnCloseSheet(OnCloseSheet onCloseSheet) {
        mOnCloseSheet = onCloseSheet;
    }

    /**
     * @return the behavior the sheet's parent moves it with; null while it has none
     */
    @SuppressWarnings("unchecked")
    private BottomSheetBehavior<View> getBehavior() {
        if (mBehavior == null && getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) getLayoutParams()).getBehavior();
            if (behavior instanceof BottomSheetBehavior) {
                mBehavior = (BottomSheetBehavior<View>) behavior;
                mBehavior.setHideable(true);
                mBehavior.setSkipCollapsed(true);
                mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                mBehavior.addBottomSheetCallback(mCallback);
            }
        }
        return mBehavior;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getBehavior();
    }

    /**
     * Opens the sheet when it is closed, closes it when it is open.
     */
    public void toggleBottomSheet() {
        BottomSheetBehavior<View> behavior = getBehavior();
        if (behavior == null) {
            return;
        }
        behavior.setState(behavior.getState() == BottomSheetBehavior.STATE_HIDDEN
                ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Closes the sheet if it is open.
     */
    public void collapseBottomSheet() {
        BottomSheetBehavior<View> behavior = getBehavior();
        if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * A row of the sheet showing a choice; the chosen one is shown checked.
     */
    protected TextView addChoice(CharSequence text, OnClickListener onClick) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = UIProperties.GetPadding();
        row.setPadding(2 * padding, padding, 2 * padding, padding);
        row.setClickable(true);
        row.setOnClickListener(onClick);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Shows a row as the chosen one, or not.
     */
    protected static void setChosen(TextView row, boolean chosen) {
        row.setSelected(chosen);
        row.setTypeface(null, chosen ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        row.setCompoundDrawablesWithIntrinsicBounds(0, 0, chosen ? android.R.drawable.checkbox_on_background : 0, 0);
    }
}
