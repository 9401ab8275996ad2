/*
 * Offers the two aspect ratios, classic and original, as choice rows of a bottom sheet. A tap
 * marks the row, closes the sheet and then tells the listener. selectAspectRatio only marks a row,
 * so code that shows a value set elsewhere triggers no callback back into itself.
 */
package de.brilaro.cewe.applib.print.ui.task.c_editprints.views;

import android.content.Context;
import android.widget.TextView;

import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.prints.model.PrintAspectRatio;

import java.util.EnumMap;
import java.util.Map;

/**
 * The sheet to choose how the photos are fitted to their format.
 */
public class ViewBottomSheetAspectRatio extends ViewBottomSheet {

    public interface OnAspectRatioSelected {
        void onAspectRatioSelected(PrintAspectRatio aspectRatio);
    }

    /**
     * The EnumMap keeps one row per ratio and iterates in the enum's declaration order; both rows
     * are added in the constructor.
     */
    private final Map<PrintAspectRatio, TextView> mRows = new EnumMap<>(PrintAspectRatio.class);
    private OnAspectRatioSelected mListener;

    public ViewBottomSheetAspectRatio(Context context) {
        super(context, R.string.print_settings_aspect_ratio);
        mRows.put(PrintAspectRatio.CLASSIC, addChoice(context.getString(R.string.print_settings_aspect_ratio_classic),
                v -> onChosen(PrintAspectRatio.CLASSIC)));
        mRows.put(PrintAspectRatio.ORIGINAL, addChoice(context.getString(R.string.print_settings_aspect_ratio_original),
                v -> onChosen(PrintAspectRatio.ORIGINAL)));
    }

    public void setOnAspectRatioSelectedListener(OnAspectRatioSelected listener) {
        mListener = listener;
    }

    /**
     * Shows the aspect ratio as the chosen one; tells no listener.
     */
    public void selectAspectRatio(PrintAspectRatio aspectRatio) {
        // A null ratio, or one without a row, leaves every row unmarked.
        for (Map.Entry<PrintAspectRatio, TextView> e : mRows.entrySet()) {
            setChosen(e.getValue(), e.getKey() == aspectRatio);
        }
    }

    /**
     * The row is marked before the sheet closes and the listener runs, so the sheet already shows
     * the new choice the next time it opens.
     */
    private void onChosen(PrintAspectRatio aspectRatio) {
        selectAspectRatio(aspectRatio);
        collapseBottomSheet();
        if (mListener != null) {
            mListener.onAspectRatioSelected(aspectRatio);
        }
    }
}
