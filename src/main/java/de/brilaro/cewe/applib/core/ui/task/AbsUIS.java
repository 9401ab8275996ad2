package de.brilaro.cewe.applib.core.ui.task;

import android.os.Bundle;
import android.view.View;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.cewe.applib.core.CFWModuleManager;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * Base of the app library's screen states: a user interface state of the library's
 * {@link UIController}, with short ways to the module manager, the library's action bar and the
 * strings.
 */
public abstract class AbsUIS<UICtrl extends UIController<?>, Activity extends WDYActivity>
        extends AbsUserInterfaceState<UICtrl, Activity> {

    /**
     * @param name  the name of the state, for logs and the saved state
     * @param views views added to the state at once
     */
    public AbsUIS(UICtrl controller, String name, View... views) {
        super(controller, name);
        for (View view : views) {
            addView(view);
        }
    }

    /**
     * The module manager of the running app.
     */
    public CFWModuleManager getCEWE() {
        return getController().getCEWE();
    }

    /**
     * The library's action bar configurator of the controller.
     */
    @Override
    public UIController<?>.CWActionbarConfigurator getActionbarConfigurator() {
        return (UIController<?>.CWActionbarConfigurator) getController().getActionbarConfigurator();
    }

    /**
     * Takes back what {@link #onSaveInstanceState()} saved. The states are made again through
     * their constructor (controller, Bundle); this is for states that restore into an instance
     * made already. What this class saves is the empty bundle of the base, so there is nothing to
     * take back here; subclasses take back their own values.
     */
    public void onRestoreInstanceState(Bundle bundle) {
    }

    /**
     * The string resource, formatted with the arguments if there are any.
     */
    public String getRString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }
}
