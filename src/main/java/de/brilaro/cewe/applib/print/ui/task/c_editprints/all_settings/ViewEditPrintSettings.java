package de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.prints.model.PrintAspectRatio;

/**
 * Shows the settings that are given to all prints (format, aspect ratio, copies), one row each;
 * a tap on a row asks its {@link OnViewAction} to let the user change it. The aspect ratio row
 * can be hidden, for prints that have no choice of it.
 */
public class ViewEditPrintSettings extends LinearLayout {

    /**
     * The settings: format, aspect ratio and copies of each photo.
     */
    public static class Data {
        public PrintType format;
        public PrintAspectRatio aspectRatio;
        public int quantity;

        public Data(PrintType format, PrintAspectRatio aspectRatio, Integer quantity) {
            this.format = format;
            this.aspectRatio = aspectRatio;
            this.quantity = quantity != null ? quantity : 1;
        }

        public Data(Data data) {
            this(data.format, data.aspectRatio, data.quantity);
        }

        public PrintType getFormat() {
            return format;
        }
    }

    /**
     * Told when the settings changed.
     */
    public interface OnDataChanged {
        void onDataChanged(Data data);
    }

    /**
     * Told which setting the user wants to change.
     */
    public interface OnViewAction {
        void onClickFormat();

        void onClickAspectRatio();

        void onClickQuantity();
    }

    private final TextView mFormat;
    private final TextView mAspectRatio;
    private final TextView mQuantity;
    private final View mAspectRatioRow;
    private OnViewAction mOnViewAction;
    private Data mData;

    public ViewEditPrintSettings(Context context) {
        this(context, null);
    }

    public ViewEditPrintSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mFormat = addRow(R.string.print_settings_format, v -> {
            if (mOnViewAction != null) {
                mOnViewAction.onClickFormat();
            }
        });
        mAspectRatio = addRow(R.string.print_settings_aspect_ratio, v -> {
            if (mOnViewAction != null) {
                mOnViewAction.onClickAspectRatio();
            }
        });
        mAspectRatioRow = (View) mAspectRatio.getParent();
        mQuantity = addRow(R.string.print_settings_quantity, v -> {
            if (mOnViewAction != null) {
                mOnViewAction.onClickQuantity();
            }
        });
    }

    /**
     * A row with the setting's name and its value; returns the view of the value.
     */
    private TextView addRow(int nameRes, OnClickListener onClick) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        int padding = UIProperties.GetPadding();
        row.setPadding(2 * padding, padding, 2 * padding, padding);
        row.setClickable(true);
        row.setOnClickListener(onClick);
        TextView name = new TextView(getContext());
        name.setText(nameRes);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView value = new TextView(getContext());
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        value.setGravity(Gravity.END);
        value.setPaddingRelative(2 * padding, 0, 0, 0);
        row.addView(name, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(value, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return value;
    }

    public void setOnViewAction(OnViewAction onViewAction) {
        mOnViewAction = onViewAction;
    }

    /**
     * @return the settings shown, null before any were set; changes to them show with the next
     *         setData
     */
    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        mData = data;
        mFormat.setText(UtilPrintInfo.getProductName(getContext(), data.format));
        mAspectRatio.setText(data.aspectRatio == PrintAspectRatio.ORIGINAL
                ? R.string.print_settings_aspect_ratio_original : R.string.print_settings_aspect_ratio_classic);
        mQuantity.setText(getResources().getQuantityString(R.plurals.copies_x, data.quantity, Integer.toString(data.quantity)));
    }

    public void setAspectRatioVisible(boolean visible) {
        mAspectRatioRow.setVisibility(visible ? VISIBLE : GONE);
    }
}
