package de.brilaro.android.core.ui.lifecycle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The tool bar of the app's activities; the {@link UIController} makes it the activity's action
 * bar and {@link StandardActionbarConfigurator} fills it.
 */
public class UIToolBar extends Toolbar {

    public UIToolBar(Context context) {
        super(context);
    }

    public UIToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
