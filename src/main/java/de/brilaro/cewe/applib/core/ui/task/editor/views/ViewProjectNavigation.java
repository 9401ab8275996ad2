package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.wdyppm.v1.GroupId;

/**
 * The page strip of an editor: one entry per group of the project, in order, named by the
 * navigation's page numbers and coloured by how far the group's areas are filled; the shown
 * group is marked, and a tap shows another group.
 */
public class ViewProjectNavigation extends HorizontalScrollView {

    /**
     * Told when the user picked a group.
     */
    public interface ListenerNavigation {
        void onGroupClicked(GroupId groupId);
    }

    private static final int COLOR_EMPTY = Color.rgb(0xE0, 0xE0, 0xE0);
    private static final int COLOR_PARTLY_FILLED = Color.rgb(0xFF, 0xE0, 0x82);
    private static final int COLOR_FILLED = Color.rgb(0xA5, 0xD6, 0xA7);
    private static final int COLOR_CURRENT = Color.rgb(0x00, 0x96, 0xD6);

    private final LinearLayout mEntries;
    private UIS_Editor.IProjectNavigation mNavigation;
    private ListenerNavigation mListener;

    public ViewProjectNavigation(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.WHITE);
        mEntries = new LinearLayout(context);
        mEntries.setOrientation(LinearLayout.HORIZONTAL);
        addView(mEntries, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(ListenerNavigation listener) {
        mListener = listener;
    }

    /**
     * Shows the groups of the navigation.
     */
    public void setNavigation(UIS_Editor.IProjectNavigation navigation) {
        mNavigation = navigation;
        refresh();
    }

    /**
     * The height that the strip covers of the editor's view, which the engine keeps free.
     */
    public int getSolidHeight() {
        return getVisibility() == View.GONE ? 0 : getHeight();
    }

    public void onGroupAdded(GroupId groupId) {
        refresh();
    }

    public void onGroupRemoved(GroupId groupId) {
        refresh();
    }

    /**
     * Builds the entries anew from the navigation: the groups, their states and the shown one.
     */
    public void refresh() {
        mEntries.removeAllViews();
        if (mNavigation == null) {
            return;
        }
        final List<GroupId> ids = mNavigation.getGroupIdsOrdered();
        if (ids == null) {
            return;
        }
        setVisibility(ids.size() > 1 ? View.VISIBLE : View.GONE);
        final GroupId current = mNavigation.getCurrentGrpId();
        final int padding = UIProperties.GetPadding();
        for (int i = 0; i < ids.size(); i++) {
            final GroupId id = ids.get(i);
            final TextView entry = new TextView(getContext());
            final String number = mNavigation.getFormattedPageNumber(i);
            entry.setText(number != null ? number : String.valueOf(i + 1));
            entry.setGravity(Gravity.CENTER);
            entry.setPadding(padding, padding / 2, padding, padding / 2);
            final GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(padding / 2f);
            background.setColor(colorOf(mNavigation.getGroupState(id)));
            if (id == current) {
                background.setStroke(UIProperties.dipToPix(2), COLOR_CURRENT);
            }
            entry.setBackground(background);
            entry.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onGroupClicked(id);
                }
            });
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
            mEntries.addView(entry, params);
        }
    }

    private static int colorOf(UIS_Editor.IProjectNavigation.GroupState state) {
        if (state == null) {
            return COLOR_EMPTY;
        }
        switch (state) {
            case FILLED:
                return COLOR_FILLED;
            case PARTLY_FILLED:
                return COLOR_PARTLY_FILLED;
            default:
                return COLOR_EMPTY;
        }
    }
}
