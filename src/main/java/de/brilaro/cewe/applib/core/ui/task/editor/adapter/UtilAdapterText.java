/*
 * Helpers for the font wheels' adapters: one builds a centered single-line text item, the other
 * takes the Android Typeface out of a library typeface. It has only static methods and cannot be
 * instantiated.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brilaro.wdg.ITypeface;

import de.brilaro.android.core.ui.UIProperties;

/**
 * The text items of the font settings' wheels.
 */
final class UtilAdapterText {

    private UtilAdapterText() {
    }

    static TextView createItemView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        // 18 sp is the base size; AdapterTextboxes sets its own size on each item.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int padding = UIProperties.dipToPix(8);
        view.setPadding(padding, padding, padding, padding);
        // AbsListView.LayoutParams make the item fill the wheel's width and take its text's
        // height.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * The Android typeface behind the typeface; null when it has none (another graphics backend).
     */
    static Typeface toAndroidTypeface(ITypeface typeface) {
        Object delegate = typeface.getDelegate();
        // Any other delegate, or none, gives null, and the callers then fall back to a default
        // typeface.
        return delegate instanceof Typeface ? (Typeface) delegate : null;
    }
}
