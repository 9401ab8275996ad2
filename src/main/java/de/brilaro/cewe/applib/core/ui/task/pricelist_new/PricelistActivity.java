/*
 * Hosts a price list view and feeds it settings from the "settings" intent extra. Without that
 * extra, it falls back to all tabs with none preselected. Settings are applied on first creation
 * and on each new intent; after recreation, the view restores its own state instead. Both the
 * toolbar navigation button and the back key step the view back, and the activity finishes once
 * there is no earlier step.
 */
package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.List;

public class PricelistActivity extends AppCompatActivity {

    ViewPricelist mPricelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pricelist_activity);
        mPricelist = (ViewPricelist) findViewById(R.id.view_pricelist);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backNavigation();
            }
        });

        // Skipped on recreation, because the view's onRestoreInstanceState already calls setup
        // from its saved bundle.
        if (savedInstanceState == null) {
            applySettings(getIntent().getBundleExtra("settings"));
        }
    }

    private void backNavigation() {
        // called from the navigation button and the back button
        if (mPricelist != null) {
            mPricelist.dispatchBackButtonClick(() -> finish());
        }
    }

    @Override
    public void onBackPressed() {
        backNavigation();
    }

    /**
     * Each call reruns setup, discarding any step the user had reached.
     */
    void applySettings(Bundle config) {
        if (config != null) {
            mPricelist.setup(config);
        } else {
            mPricelist.setup(PriceListCategories.allCategories(), null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applySettings(intent.getBundleExtra("settings"));
    }


    /**
     * Settings travel as ordinals via bundleViewSettings. A null preselected category opens no tab
     * directly unless categories holds exactly one.
     */
    public static void launch(Context ctx, List<PriceListCategories> categories, ArticleCategory preselected) {
        Intent intent = new Intent(ctx, PricelistActivity.class);
        intent.putExtra("settings", AbsViewPriceList.bundleViewSettings(null, categories, preselected));
        ctx.startActivity(intent);
    }
}
