/*
 * Binds the tabs_view layout, a RelativeLayout with a ViewPager and a PagerSlidingTabStrip below
 * it. Callers reach both through typed fields instead of repeated id lookups. inflate builds the
 * tree and delegates to bind, which checks that both children exist before it constructs the
 * binding.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.PagerSlidingTabStrip;

public final class TabsViewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ViewPager pager;

    @NonNull
    public final PagerSlidingTabStrip tabs;

    private TabsViewBinding(@NonNull RelativeLayout rootView, @NonNull ViewPager pager,
            @NonNull PagerSlidingTabStrip tabs) {
        this.rootView = rootView;
        this.pager = pager;
        this.tabs = tabs;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TabsViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabsViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout root. If attachToParent is true
        // while parent is null, the addView call below throws.
        View root = inflater.inflate(R.layout.tabs_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabsViewBinding bind(@NonNull View rootView) {
        String missingId;
        // The pager is checked before the tabs, so when both are missing the message names
        // 'pager'.
        missingId: {
            ViewPager pager = rootView.findViewById(R.id.pager);
            if (pager == null) {
                missingId = "pager";
                break missingId;
            }

            PagerSlidingTabStrip tabs = rootView.findViewById(R.id.tabs);
            if (tabs == null) {
                missingId = "tabs";
                break missingId;
            }

            // Throws ClassCastException when the root is not a RelativeLayout.
            return new TabsViewBinding((RelativeLayout) rootView, pager, tabs);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
