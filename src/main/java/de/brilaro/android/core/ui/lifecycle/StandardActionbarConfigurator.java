package de.brilaro.android.core.ui.lifecycle;

import android.content.res.TypedArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.brilaro.android.core.concurrent.main;

/**
 * Describes the action bar of the current user interface state: title, the "up" action, menus
 * with their actions and a custom view. The setters only collect; {@link #apply()} puts it on the
 * controller's tool bar. {@link #clear()} starts a new description.
 *
 * @param <T> the type of the configurator, which the setters return
 */
public class StandardActionbarConfigurator<T extends StandardActionbarConfigurator<T>> {

    /**
     * Called when an action of the action bar is clicked.
     */
    public interface OnMenuItemClicked {
        /**
         * @param item the clicked item; null for the "up" action
         */
        void onMenuItemClicked(MenuItem item);
    }

    /**
     * Called with the action bar's menu each time it is made anew, e.g. to show or hide items.
     */
    public interface OnCreateOptionsMenu {
        void onCreateOptionsMenu(Menu menu);
    }

    private final UIController<?> mController;
    private CharSequence mTitle;
    private int mTitleResId;
    private OnMenuItemClicked mUpAction;
    private final List<Integer> mMenus = new ArrayList<>();
    private final Map<Integer, OnMenuItemClicked> mActions = new LinkedHashMap<>();
    private OnCreateOptionsMenu mOnCreateOptionsMenu;
    private View mCustomView;
    private View mShownCustomView;
    private List<Integer> mShownMenus = new ArrayList<>();
    private OnCreateOptionsMenu mShownOnCreateOptionsMenu;
    private boolean mRespectInLayout = true;
    boolean mProhibitClickThrough;

    public StandardActionbarConfigurator(UIController<?> controller) {
        mController = controller;
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public UIController<?> getController() {
        return mController;
    }

    /**
     * Forgets the description, so the next apply shows an empty action bar.
     */
    public T clear() {
        mTitle = null;
        mTitleResId = 0;
        mUpAction = null;
        mMenus.clear();
        mActions.clear();
        mOnCreateOptionsMenu = null;
        mCustomView = null;
        mRespectInLayout = true;
        return self();
    }

    public T setTitle(CharSequence title) {
        mTitle = title;
        mTitleResId = 0;
        return self();
    }

    public T setTitle(int titleResId) {
        mTitle = null;
        mTitleResId = titleResId;
        return self();
    }

    /**
     * Shows the "up" arrow; a click on it runs the action.
     */
    public T setHierarchyUpAction(OnMenuItemClicked onItemClicked) {
        mUpAction = onItemClicked;
        return self();
    }

    public T setHierarchyUpAction(String title, OnMenuItemClicked onItemClicked) {
        setTitle(title);
        return setHierarchyUpAction(onItemClicked);
    }

    public T setHierarchyUpAction(int titleResId, OnMenuItemClicked onItemClicked) {
        setTitle(titleResId);
        return setHierarchyUpAction(onItemClicked);
    }

    /**
     * Adds the items of a menu resource to the action bar.
     */
    public T setActionbarMenu(int menuResId) {
        if (!mMenus.contains(menuResId)) {
            mMenus.add(menuResId);
        }
        return self();
    }

    /**
     * Runs the action when the menu item with the id is clicked.
     */
    public T addAction(int itemId, OnMenuItemClicked onItemClicked) {
        mActions.put(itemId, onItemClicked);
        return self();
    }

    /**
     * The listener is told of the menu after its items are put on the action bar.
     */
    public T setListenerOnCreateOptionsMenu(OnCreateOptionsMenu listener) {
        mOnCreateOptionsMenu = listener;
        return self();
    }

    /**
     * Shows the view in the action bar, after the title.
     */
    public T setCustomView(View view) {
        mCustomView = view;
        return self();
    }

    /**
     * @param respectInLayout true to show the state below the action bar, false to let it reach
     *                        under the action bar
     */
    public T setRespectInLayout(boolean respectInLayout) {
        mRespectInLayout = respectInLayout;
        return self();
    }

    public boolean isRespectInLayout() {
        return mRespectInLayout;
    }

    /**
     * @return the height of the tool bar in pixels
     */
    public int getToolbarHeight() {
        final UIToolBar toolBar = mController.getToolBar();
        if (toolBar != null && toolBar.getHeight() > 0) {
            return toolBar.getHeight();
        }
        final TypedArray a = mController.getContext().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Closes the side menu (the drawers of the layout holding the controller's views), if open.
     */
    public void closeSidemenu() {
        main.run(() -> {
            ViewParent parent = mController.getViewGroup().getParent();
            while (parent != null) {
                if (parent instanceof DrawerLayout) {
                    ((DrawerLayout) parent).closeDrawers();
                    return;
                }
                parent = parent.getParent();
            }
        });
    }

    /**
     * Puts the menus of the description applied last on the activity's options menu.
     */
    void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // the support inflater reads the menus' app:showAsAction, which puts the items on the bar
        for (int menuRes : mShownMenus) {
            inflater.inflate(menuRes, menu);
        }
        if (mShownOnCreateOptionsMenu != null) {
            mShownOnCreateOptionsMenu.onCreateOptionsMenu(menu);
        }
    }

    /**
     * Puts the description on the tool bar.
     */
    public void apply() {
        main.run(this::applyOnMain);
    }

    private void applyOnMain() {
        final UIToolBar toolBar = mController.getToolBar();
        if (toolBar == null) {
            return;
        }
        if (mTitleResId != 0) {
            toolBar.setTitle(mTitleResId);
        } else {
            toolBar.setTitle(mTitle);
        }

        if (mUpAction != null) {
            final DrawerArrowDrawable arrow = new DrawerArrowDrawable(toolBar.getContext());
            arrow.setProgress(1f);
            toolBar.setNavigationIcon(arrow);
            final OnMenuItemClicked up = mUpAction;
            toolBar.setNavigationOnClickListener(v -> up.onMenuItemClicked(null));
        } else {
            toolBar.setNavigationIcon(null);
            toolBar.setNavigationOnClickListener(null);
        }

        // the tool bar is the activity's action bar: its menu is made anew as the activity's options
        // menu, with the menus of the views shown (MenuManager) and this description's
        mShownMenus = new ArrayList<>(mMenus);
        mShownOnCreateOptionsMenu = mOnCreateOptionsMenu;
        mController.getActivity().invalidateOptionsMenu();
        final Map<Integer, OnMenuItemClicked> actions = new LinkedHashMap<>(mActions);
        toolBar.setOnMenuItemClickListener(item -> {
            final OnMenuItemClicked action = actions.get(item.getItemId());
            if (action == null) {
                return false;
            }
            action.onMenuItemClicked(item);
            return true;
        });

        if (mShownCustomView != null && mShownCustomView != mCustomView) {
            toolBar.removeView(mShownCustomView);
            mShownCustomView = null;
        }
        if (mCustomView != null && mShownCustomView != mCustomView) {
            if (mCustomView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
            }
            toolBar.addView(mCustomView);
            mShownCustomView = mCustomView;
        }
        if (mShownCustomView != null && mProhibitClickThrough) {
            // touches on the custom view end there and do not reach the state below
            mShownCustomView.setClickable(true);
        }

        mController.setContentBelowToolbar(mRespectInLayout);
    }
}
