package de.brilaro.android.datasourceviewgetter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;

import std.datasource.DS;
import std.datasource.DTO;

/**
 * The view of a directory in a file list: a folder symbol above its name.
 */
public class ViewDirectory extends LinearLayout {

    private final TextView mName;
    private final int mPadding = UIProperties.GetPadding();

    public ViewDirectory(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        final ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_gallery);
        addView(icon, new LayoutParams(UIProperties.dipToPix(48), UIProperties.dipToPix(48)));
        mName = new TextView(context);
        mName.setGravity(Gravity.CENTER);
        mName.setMaxLines(2);
        mName.setEllipsize(TextUtils.TruncateAt.END);
        addView(mName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setExtraPadding(0, 0, 0, 0);
    }

    /**
     * Shows the name of the directory.
     */
    public void setDirectory(DTO dto) {
        mName.setText(DS.getReadableName(dto));
    }

    /**
     * Adds the given padding, in pixels, to the view's own.
     */
    public void setExtraPadding(int left, int top, int right, int bottom) {
        setPadding(mPadding + left, mPadding + top, mPadding + right, mPadding + bottom);
    }
}
