/*
 * Hosts a ViewNewFileSelection under a toolbar and serves as the IMenuProvider for views built on
 * it. Back presses can come from the system, the toolbar navigation icon or the home menu item.
 * All of them go to onBackPressed, which lets the file selection step back first. The options menu
 * created by the activity is handed to mMenuContainer.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.actionbar.IMenuProvider;
import de.brilaro.cewe.applib.core.ui.views.actionbar.MenuContainer;

/**
 * Creates an activity with custom toolbar.
 * It is intended to be used in order to chose photos from all different sources.
 */
public class ActivityNewFilePicker extends AppCompatActivity implements IMenuProvider {
    private LinearLayout mContent;
    private ViewNewFileSelection mFileselection;
    private MenuContainer mMenuContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the content view and the file selection are built, so getMenuContainer
        // returns it to any code running during that setup.
        mMenuContainer = new MenuContainer();
        setContentView(R.layout.order_activity_layout);
        mContent = findViewById(R.id.content);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        setSupportActionBar(toolbar);

        mFileselection = new ViewNewFileSelection(this);
        mContent.addView(mFileselection);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when navigateBackwards reports nothing to go back
        // to.
        if (!mFileselection.navigateBackwards()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenuContainer.setMenu(menu);
        // The menu is stored first; the return value is left to the superclass.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public MenuContainer getMenuContainer() {
        return mMenuContainer;
    }

    public static void startNewFilePicker(Context ctx) {
        Intent intent = new Intent(ctx, ActivityNewFilePicker.class);
        ctx.startActivity(intent);
    }
}
