package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import de.brilaro.android.core.ui.UIProperties;

import std.services.ServiceContainer;
import std.services.Services;

/**
 * A page of the info screens: the content that {@link #getUI()} builds, in a scroll view with the
 * standard padding unless the page turns it off.
 */
public abstract class AbsInfoView extends FrameLayout {

    private boolean mPadding = true;

    /**
     * The page as a service of its activity's container, declared while the page is attached to
     * a window; null while it is not.
     */
    protected ServiceContainer.DeclaredModule mModule;

    public AbsInfoView(Context context) {
        super(context);
    }

    /**
     * The content goes to the edges (e.g. a header image).
     */
    protected void setNoPadding() {
        mPadding = false;
    }

    /**
     * Builds the page into this view and returns it.
     */
    public View createView() {
        View ui = getUI();
        if (mPadding) {
            int padding = UIProperties.GetPadding();
            ui.setPadding(padding, padding, padding, padding);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(ui, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        removeAllViews();
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mModule == null && getContext() instanceof ServiceContainer.Host) {
            mModule = Services.provide(getContext(), this);
            mModule.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mModule != null) {
            mModule.remove();
            mModule = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * @return the content of the page
     */
    protected abstract View getUI();
}
