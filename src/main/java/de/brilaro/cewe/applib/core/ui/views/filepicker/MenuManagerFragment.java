/*
 * Inflates one menu resource into the activity's options menu and wires item listeners onto it.
 * mMenu is set only between onCreateOptionsMenu and onDestroyOptionsMenu. Visibility changes made
 * while it is null wait in itemUpdateQueue and are applied in order once the menu is inflated.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.brilaro.core.lang.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper fragment which gets notified with {@code onCreateOptionsMenu} calls.
 * If this fragment has no menu resource set, it removes itself when attached.
 */
public class MenuManagerFragment extends Fragment {
    /**
     * -1 marks a fragment without a menu resource; isSetupDone tests for it.
     */
    private int mMenuResId = -1;
    private HashMap<Integer, MenuItem.OnMenuItemClickListener> mListenerMap = new HashMap<>();
    private Menu mMenu;
    private List<Function<Menu, Void>> itemUpdateQueue = new ArrayList<>();

    public void setMenuResId(int menuResId) {
        this.mMenuResId = menuResId;
    }

    public boolean isSetupDone() {
        return mMenuResId != -1;
    }

    public void setListener(HashMap<Integer, MenuItem.OnMenuItemClickListener> listener) {
        this.mListenerMap = listener;
        updateListener();
    }

    private void updateListener() {
        // Without an inflated menu the map is only stored, and onCreateOptionsMenu applies it
        // later. Item ids missing from the menu are skipped.
        if (mMenu != null) {
            for (Map.Entry<Integer, MenuItem.OnMenuItemClickListener> entry : mListenerMap.entrySet()) {
                MenuItem menuItem = mMenu.findItem(entry.getKey());
                if (menuItem != null) {
                    menuItem.setOnMenuItemClickListener(entry.getValue());
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A fragment with no menu resource adds nothing to the menu.
        if (!isSetupDone()) {
            return;
        }
        inflater.inflate(mMenuResId, menu);
        mMenu = menu;
        updateListener();
        handleItemUpdateQueue();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        mMenu = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!isSetupDone()) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            // commit is asynchronous, so the removal happens after onAttach returns.
            fragmentTransaction.commit();
        }
    }

    public void setItemVisibility(int itemId, boolean visible) {
        Function<Menu, Void> function = menu -> {
            if (menu != null) {
                MenuItem menuItem = menu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setVisible(visible);
                }
            }
            return null;
        };

        Menu menu = mMenu;
        // Read into a local so that the check and the call use the same menu reference.
        if (menu != null) {
            function.apply(menu);
        } else {
            itemUpdateQueue.add(function);
        }
    }

    private void handleItemUpdateQueue() {
        while (mMenu != null && !itemUpdateQueue.isEmpty()) {
            // Items leave from the front, so queued changes run in the order they were made; for
            // one item the last call wins.
            itemUpdateQueue.remove(0).apply(mMenu);
        }
    }
}
