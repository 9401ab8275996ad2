package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;

/**
 * A column of a header and a footer frame; subclasses put their views into them.
 */
public class ViewHeaderFooter extends LinearLayout implements IAsyncLoader {

    private final FrameLayout mHeaderFrame;
    private final FrameLayout mFooterFrame;

    public ViewHeaderFooter(Context context) {
        this(context, null);
    }

    public ViewHeaderFooter(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ViewHeaderFooter(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        setOrientation(VERTICAL);
        mHeaderFrame = new FrameLayout(context);
        mFooterFrame = new FrameLayout(context);
        addView(mHeaderFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Subclasses that build more in the background wait for that here.
     */
    @Override
    public void isLoaded() {
        // the frames are made in the constructor: nothing to wait for
    }

    /**
     * Replaces the header's content.
     */
    public void setHeader(View header) {
        mHeaderFrame.removeAllViews();
        mHeaderFrame.addView(header, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the footer's content.
     */
    public void setFooter(View footer) {
        mFooterFrame.removeAllViews();
        mFooterFrame.addView(footer);
    }

    public FrameLayout getHeaderFrame() {
        return mHeaderFrame;
    }

    public FrameLayout getFooterFrame() {
        return mFooterFrame;
    }
}
