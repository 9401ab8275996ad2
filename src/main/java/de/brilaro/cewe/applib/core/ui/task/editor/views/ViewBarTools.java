package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import de.brilaro.android.core.ui.UIProperties;

/**
 * The tool bar of an editor: one button per tool (photos, layouts, backgrounds, texts...), each
 * known by the class of its tool type. A click tells the listener; the tool whose bar is open is
 * shown selected.
 */
public class ViewBarTools extends HorizontalScrollView {

    /**
     * A kind of tool; the editors' tool classes implement it and stand for their tool.
     */
    public interface ToolType {
    }

    /**
     * Told when a tool was clicked.
     */
    public interface ListenerViewBarTools {
        void onToolClicked(Class<? extends ToolType> toolType);
    }

    private final LinearLayout mTools;
    private final Map<Class<? extends ToolType>, TextView> mButtons = new LinkedHashMap<>();
    private ListenerViewBarTools mListener;
    private Class<? extends ToolType> mSelected;
    private final java.util.Set<Class<? extends ToolType>> mHidden = new java.util.HashSet<>();

    public ViewBarTools(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        mTools = new LinearLayout(context);
        mTools.setOrientation(LinearLayout.HORIZONTAL);
        mTools.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTools, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(ListenerViewBarTools listener) {
        mListener = listener;
    }

    /**
     * Adds the button of a tool after the others; a tool added again replaces its button.
     *
     * @return the button
     */
    public View addTool(final Class<? extends ToolType> toolType, int iconRes, CharSequence title) {
        final TextView old = mButtons.remove(toolType);
        if (old != null) {
            mTools.removeView(old);
        }
        final TextView button = new TextView(getContext());
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        final int padding = UIProperties.GetPadding();
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onToolClicked(toolType);
            }
        });
        mButtons.put(toolType, button);
        mTools.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        button.setSelected(toolType == mSelected);
        button.setVisibility(mHidden.contains(toolType) ? View.GONE : View.VISIBLE);
        return button;
    }

    /**
     * Hides or shows the button of the tool; a tool that gets its button later gets it so.
     */
    public void setMenuItemHidden(Class<? extends ToolType> toolType, boolean hidden) {
        if (hidden) {
            mHidden.add(toolType);
        } else {
            mHidden.remove(toolType);
        }
        final TextView button = mButtons.get(toolType);
        if (button != null) {
            button.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public boolean isMenuItemHidden(Class<? extends ToolType> toolType) {
        final TextView button = mButtons.get(toolType);
        return button == null || button.getVisibility() != View.VISIBLE;
    }

    /**
     * Shows the tool as the one whose bar is open; null: none.
     */
    public void setSelectedTool(Class<? extends ToolType> toolType) {
        mSelected = toolType;
        for (Map.Entry<Class<? extends ToolType>, TextView> e : mButtons.entrySet()) {
            e.getValue().setSelected(e.getKey() == toolType);
        }
    }

    public Class<? extends ToolType> getSelectedTool() {
        return mSelected;
    }
}
