/*
 * Concrete bar that only supplies the standard bottom-bar layout resource. All behaviour is
 * inherited from AbsViewRaisedButtonBar.
 */
package de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.R;

public class ViewRaisedButtonBottomBar extends AbsViewRaisedButtonBar {
    public ViewRaisedButtonBottomBar(Context context) {
        super(context);
    }

    public ViewRaisedButtonBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewRaisedButtonBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.raised_button_bottom_bar;
    }
}
