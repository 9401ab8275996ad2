/*
 * Shows an advertisement for another app after an order, with one button that leads back to the
 * start screen. init inflates the base layout, appends the advertisement view and then the bottom
 * button bar, and takes the toolbar from that layout, so setContentView has to run before
 * findViewById.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AnalyticsAdjust;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.ordersuccess.ViewOtherAppsAdvertisement;
import de.brilaro.cewe.applib.core.ui.views.ViewSingleBigButtonBottomBar;
import de.brilaro.android.core.utils.UtilOrientation;

public class OtherAppsAdvertisementActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(this, R.layout.other_apps_advertisement_layout, null);
        ViewOtherAppsAdvertisement otherAppsAdvertisement = new ViewOtherAppsAdvertisement(this);
        otherAppsAdvertisement.setLinkText(getResources().getString(R.string.pure_photoworld_advertisement_link_text,""));
        // Tapping the link opens the Play Store through AnalyticsAdjust.
        otherAppsAdvertisement.setLinkClickListener(v -> AnalyticsAdjust.adjustOpenPlaystore(this));
        otherAppsAdvertisement.setHeaderImageForeground(R.drawable.uis_other_apps_advertisement_header_foreground);
        // The foreground padding is an eighth of the header height on every side; a 400 px header
        // gives 50 px.
        int padding = otherAppsAdvertisement.getHeaderViewHeight() / 8;
        otherAppsAdvertisement.setHeaderViewImageForegroundPadding(padding,padding,padding,padding);

        layout.addView(otherAppsAdvertisement);
        layout.setBackgroundColor(getResources().getColor(R.color.light_background));
        setContentView(layout);

        // setup the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.pure_photoworld_advertisement_header));
        toolbar.setNavigationIcon(null);
        setSupportActionBar(toolbar);

        // create the action button
        ViewSingleBigButtonBottomBar singleBigButtonBottomBar;
        // In landscape the bar gets a quarter of the screen width as an extra argument, so a
        // screen 1920 px wide gives 480; portrait uses the default constructor.
        if(!UtilOrientation.isDeviceInLandscapeMode(this)) {
            singleBigButtonBottomBar = new ViewSingleBigButtonBottomBar(this);
        }else{
            singleBigButtonBottomBar = new ViewSingleBigButtonBottomBar(this, getResources().getDisplayMetrics().widthPixels / 4);
        }
        singleBigButtonBottomBar.setText(getResources().getString(R.string.pure_back_to_start));
        singleBigButtonBottomBar.setBarBackgroundColor(Color.TRANSPARENT);
        singleBigButtonBottomBar.setOnClickActionButton(v -> goToPhotoworldAgain()
        );
        singleBigButtonBottomBar.show();

        // Added after the advertisement view, so the button bar follows it in the layout.
        layout.addView(singleBigButtonBottomBar);
    }

    /**
     * Same exit as the success screen: back to the start screen with the CLEAR tab strategy, then
     * this activity finishes.
     */
    private void goToPhotoworldAgain() {
        ProjectSpecifics.backToStartAfterCheckout(this, AbsActivityCewe.TabStrategy.CLEAR);
        finish();
    }

    public static void launch(@NonNull Context context) {
        context.startActivity(getLaunchIntent(context));
    }

    public static Intent getLaunchIntent(@NonNull Context context) {
        return new Intent(context, OtherAppsAdvertisementActivity.class);
    }

}
