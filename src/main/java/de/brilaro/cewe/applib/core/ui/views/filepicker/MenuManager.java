/*
 * Adds and removes action bar menus for views by placing a hidden MenuManagerFragment per menu
 * resource in the activity's fragment manager. MenuParams names the menu resource and the item
 * listeners, and derives the fragment tag from the resource id, so each resource maps to at most
 * one fragment per activity. The public methods resolve the context to an AppCompatActivity and do
 * nothing when that fails. They run the fragment work through main.ran, and
 * createTransitionListener ties adding and removing to navigation transitions.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.core.log.Log;
import de.brilaro.view_navigation.INavigation;

import java.util.HashMap;

public class MenuManager {
    public static class MenuParams {
        private int mRes;
        private HashMap<Integer, MenuItem.OnMenuItemClickListener> mListenerMap = new HashMap<>();

        public MenuParams(int resId) {
            mRes = resId;
        }

        public String getTag() {
            // Example: resource id 42 gives the class name followed by -42. Two MenuParams with
            // the same resource share one fragment, and the one applied last sets its listeners.
            return MenuManagerFragment.class.getName() + "-" + mRes;
        }

        public int getMenuId() {
            return mRes;
        }

        public HashMap<Integer, MenuItem.OnMenuItemClickListener> getListener() {
            return mListenerMap;
        }

        public MenuParams addMenuItemListener(int itemId, MenuItem.OnMenuItemClickListener itemClickListener) {
            // A later listener for the same item id replaces the earlier one; returns this for
            // chaining.
            mListenerMap.put(itemId, itemClickListener);
            return this;
        }
    }

    /**
     * Add a menu for the given menu params.
     *
     * @param contextLike context
     * @param params      menu params
     */
    public static void addMenu(Context contextLike, MenuParams params) {
        AppCompatActivity activity = getActivity(contextLike);
        if (activity == null) {
            return;
        }
        try {
            // An InterruptedException from main.ran is printed and otherwise ignored.
            main.ran(() -> addFragmentIfNeeded(activity, params));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the menu of the given menu params from the given context
     *
     * @param contextLike context
     */
    public static void removeMenu(Context contextLike, MenuParams params) {
        AppCompatActivity activity = getActivity(contextLike);
        if (activity == null) {
            return;
        }
        try {
            main.ran(() -> removeFragmentIfNeeded(activity, params));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*
    We actually add a fragment to the fragment manager with its "Fragment.setHasOptionsMenu(true)".
    This way, the returned fragment will get notified with all the {@code onCreateOptionsMenu} calls of the activity,
    so we can add our menu within the fragment itself. This way, we can easily clean up the fragment without affecting the main menu at any other place.
     */
    private static MenuManagerFragment addFragmentIfNeeded(AppCompatActivity activity, MenuParams params) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(params.getTag());
        MenuManagerFragment menuFragment;

        // A fragment found under the tag is reused only if it has a menu resource. Otherwise a new
        // one is added, and a fragment without a resource removes itself when attached.
        if (fragment instanceof MenuManagerFragment && ((MenuManagerFragment) fragment).isSetupDone()) {
            menuFragment = (MenuManagerFragment) fragment;
        } else {
            menuFragment = new MenuManagerFragment();
            menuFragment.setMenuResId(params.getMenuId());
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(menuFragment, params.getTag());
            // commitNow puts the fragment in the manager before this method returns, so the next
            // lookup by tag finds it; allowing state loss lets it run after the activity state is
            // saved.
            fragmentTransaction.commitNowAllowingStateLoss();
        }

        // Set on both paths, and the listeners are taken from params each time; the fragment keeps
        // the params' own map, not a copy.
        menuFragment.setHasOptionsMenu(true);
        menuFragment.setListener(params.getListener());

        return menuFragment;
    }

    private static void removeFragmentIfNeeded(AppCompatActivity activity, MenuParams params) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(params.getTag());
        // When no fragment is under the tag there is nothing to remove, so a repeated removeMenu
        // does nothing.
        if (fragment != null) {
            fragment.setHasOptionsMenu(false);

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitNowAllowingStateLoss();
        }
    }

    public static void setMenuItemVisibility(Context contextLike, MenuParams params, int menuItemId, boolean visible) {
        AppCompatActivity activity = getActivity(contextLike);
        if (activity == null) {
            return;
        }
        try {
            // Adds the menu first if needed, so visibility can be set before addMenu; the fragment
            // queues the change until its menu is inflated.
            main.ran(() -> addFragmentIfNeeded(activity, params).setItemVisibility(menuItemId, visible));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static AppCompatActivity getActivity(Context contextLike) {
        Activity activity = UtilsAndroid.contextToActivity(contextLike);

        // Any other activity type, or none, gives null after a debug log, which makes each caller
        // return without effect.
        if (activity instanceof AppCompatActivity) {
            return (AppCompatActivity) activity;
        } else {
            String appCompatActivityName = AppCompatActivity.class.getSimpleName();
            String contextDescription = String.valueOf(contextLike);
            Log.d(MenuManager.class, "Unable to get " + appCompatActivityName + " from " + contextDescription);
            return null;
        }
    }

    /**
     * Creates a standard transition listener which adds and removes the given menus
     * during transitions.
     *
     * @param menus menus
     */
    public static INavigation.INavigationTransitionListener createTransitionListener(View parent, MenuParams... menus) {
        return new INavigation.INavigationTransitionListener() {
            @Override
            public void onStartTransition(View viewBefore, View viewAfter, boolean backwards, boolean keepExisting) {
                // The leaving side is checked first. When parent is the view before, its menus are
                // removed; when it is the view after, they are added; other transitions change
                // nothing.
                if (parent == viewBefore) {
                    for (MenuParams menu : menus) {
                        removeMenu(parent.getContext(), menu);
                    }
                } else if (parent == viewAfter) {
                    for (MenuParams menu : menus) {
                        addMenu(parent.getContext(), menu);
                    }
                }
            }

            @Override
            public void onEndTransition(View viewBefore, View viewAfter, boolean backwards, boolean keepExisting) {
            }
        };
    }

}
