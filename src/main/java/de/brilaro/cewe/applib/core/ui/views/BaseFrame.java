package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame the app's own frame views (masked tiles...) build on.
 */
public class BaseFrame extends FrameLayout {

    public BaseFrame(Context context) {
        super(context);
    }

    public BaseFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
