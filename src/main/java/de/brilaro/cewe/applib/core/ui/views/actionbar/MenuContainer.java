/*
 * Defers edits to an options menu until the menu exists. Each public edit is passed to
 * mMenuReady.then instead of touching mMenu directly, and setMenu stores the menu before
 * signalling mMenuReady. get finds the container by walking a context's wrapper chain to an
 * IMenuProvider, and returns null if none is found.
 */
package de.brilaro.cewe.applib.core.ui.views.actionbar;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.Menu;
import android.view.MenuItem;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.core.concurrent.TriggerCondition;

public class MenuContainer {
    private static int RES_ID_SETTINGS_DEFAULT = R.drawable.ico_common_settings;

    private TriggerCondition mMenuReady = new TriggerCondition(main::runLater);

    private Menu mMenu;

    public void setMenu(Menu menu) {
        // Assigned before the signal so that deferred actions running after it see the menu, not
        // null.
        mMenu = menu;
        mMenuReady.signal();
    }

    public void addMenuItem(int titleRes, MenuItem.OnMenuItemClickListener listener) {
        // The title resource doubles as the item id, so removeMenuItem(titleRes) removes this
        // item.
        mMenuReady.then(() -> mMenu.add(0, titleRes, 0, titleRes).setOnMenuItemClickListener(listener));
    }

    public void removeMenuItem(int id) {
        mMenuReady.then(() -> mMenu.removeItem(id));
    }

    public void clear() {
        mMenuReady.then(() -> mMenu.clear());
    }

    public void withMenu(OnMenuListener listener) {
        mMenuReady.then(() -> listener.run(mMenu));
    }

    public static MenuContainer get(Context context) {

        if (context instanceof IMenuProvider) {
            return ((IMenuProvider) context).getMenuContainer();
        } else if (context instanceof ContextWrapper) {
            return get(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public interface OnMenuListener {
        void run(Menu menu);
    }
}
