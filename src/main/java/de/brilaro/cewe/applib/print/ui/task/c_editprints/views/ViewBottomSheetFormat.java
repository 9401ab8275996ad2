package de.brilaro.cewe.applib.print.ui.task.c_editprints.views;

import android.content.Context;
import android.widget.TextView;

import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sheet to choose the format of the prints among the available ones.
 */
public class ViewBottomSheetFormat extends ViewBottomSheet {

    public interface OnFormatSelected {
        void onFormatSelected(PrintType selectedFormat);
    }

    private final Map<PrintType, TextView> mRows = new LinkedHashMap<>();
    private OnFormatSelected mListener;
    private PrintType mSelected;

    public ViewBottomSheetFormat(Context context) {
        super(context, R.string.print_settings_format);
    }

    public void setOnFormatSelectedListener(OnFormatSelected listener) {
        mListener = listener;
    }

    /**
     * Shows the formats as the choices, in their order; the one chosen before stays chosen.
     */
    public void setAvailableFormats(List<PrintType> formats) {
        for (TextView row : mRows.values()) {
            removeView(row);
        }
        mRows.clear();
        for (PrintType format : formats) {
            mRows.put(format, addChoice(UtilPrintInfo.getProductName(getContext(), format), v -> onChosen(format)));
        }
        selectFormat(mSelected);
    }

    /**
     * Shows the format as the chosen one; tells no listener.
     */
    public void selectFormat(PrintType format) {
        mSelected = format;
        for (Map.Entry<PrintType, TextView> e : mRows.entrySet()) {
            setChosen(e.getValue(), e.getKey().equals(format));
        }
    }

    private void onChosen(PrintType format) {
        selectFormat(format);
        collapseBottomSheet();
        if (mListener != null) {
            mListener.onFormatSelected(format);
        }
    }
}
