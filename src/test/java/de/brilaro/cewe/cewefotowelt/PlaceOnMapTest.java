/*
 * Opens the map from the development screen twice and checks the result intent each time. Applied
 * at once, the map returns the point it started at, with no place name. Dragged, it returns the
 * camera's new target and the address stubbed into the platform's geocoder. Robolectric records
 * the activity started for a result instead of starting it, so openMap builds the MapActivity from
 * that intent, and apply reads back the result the map sets. The map keeps its current location
 * and name in its own intent's extras, which the waits poll.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import de.brilaro.cewe.applib.core.MapActivity;
import de.brilaro.cewe.applib.core.utils.CountryLatLng;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * A place picked on the map that the development screen's map button opens: applied at once, the
 * map hands back the point it started at (the device's country); moved by a finger's drag, it hands
 * back the point dragged to, with the address that the platform's geocoder gives for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PosterTest.DevelopmentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceOnMapTest {

    /**
     * Both servers are static, so one pair serves every test of the class, from startServers to
     * stopServers.
     */
    private static OrderServer sOrders;
    private static ContentServer sContent;

    /**
     * Port 0 lets the system choose a free port. The servers' URLs go into system properties
     * before any activity is built, so the app reaches these servers.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    @Test
    public void thePointTheMapIsMovedToIsHandedBack() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        // Waits for the button labelled "Karte testen" to be shown; the development screen offers
        // it.
        Button mapButton = PosterTest.await("the development screen's map button", () -> PosterTest.find(root, Button.class, b -> b.isShown() && "Karte testen".contentEquals(b.getText())));

        // applied at once: the point that the map starts at
        MapActivity map = openMap(activity, mapButton);
        // The expected start is computed with the same CountryLatLng call for the current locale
        // that the check compares against.
        LatLng start = CountryLatLng.getLatLngForCurrentLocale(map);
        // Waits until the map has stored its start point in its intent's extras, because apply
        // reads the location from there.
        PosterTest.await("the map at its start", () -> start.equals(MapActivity.getLocation(map.getIntent().getExtras())) ? start : null);
        Intent started = apply(map);
        assertEquals(start, MapActivity.getLocation(started.getExtras()));
        // No drag happened, so no address was looked up and the name stays null.
        assertNull(MapActivity.getLocationName(started.getExtras()));

        // moved: the platform's geocoder knows an address there
        MapActivity moved = openMap(activity, mapButton);
        PosterTest.await("the map at its start", () -> start.equals(MapActivity.getLocation(moved.getIntent().getExtras())) ? start : null);
        // Builds the address that the stubbed geocoder will return for any lookup.
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Marktplatz 1, Bremen");
        // The map's geocoder is a private field, so reflection reads it to reach its Robolectric
        // shadow. The stub is set before the drag so the lookup that follows the move already sees
        // it.
        Field geocoder = MapActivity.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(moved)).setFromLocation(Collections.singletonList(address));
        // Drags the map view by -150 and 80 pixels from its centre.
        drag(PosterTest.find(moved.getWindow().getDecorView(), MapView.class, v -> true), -150, 80);
        // The camera target arrives in an asynchronous callback, and a lambda cannot assign a
        // local, hence the AtomicReference.
        AtomicReference<LatLng> target = new AtomicReference<>();
        ((SupportMapFragment) moved.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> target.set(m.getCameraPosition().target));
        // Waits until the camera target is known, the map has stored that same point, and a name
        // has been set; only then does apply return the moved state.
        PosterTest.await("the point dragged to", () -> target.get() != null && target.get().equals(MapActivity.getLocation(moved.getIntent().getExtras()))
                && MapActivity.getLocationName(moved.getIntent().getExtras()) != null ? target : null);
        Intent chosen = apply(moved);
        assertNotEquals(start, MapActivity.getLocation(chosen.getExtras()));
        assertEquals(target.get(), MapActivity.getLocation(chosen.getExtras()));
        // The expected name is the stubbed address line followed by a newline.
        assertEquals("Marktplatz 1, Bremen\n", MapActivity.getLocationName(chosen.getExtras()));
    }

    /** Taps the map button: the map that the app starts for a result. */
    private static MapActivity openMap(ActivityCeweFotowelt activity, Button mapButton) {
        mapButton.performClick();
        // Robolectric does not launch the started activity; it records the intent, which the next
        // line uses to build and set up the map by hand.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /** Taps the map's apply button: the result it ends with. */
    private static Intent apply(MapActivity map) {
        MenuTest.tap(map.findViewById(R.id.apply));
        // The result must be RESULT_OK; its intent carries the location and name extras.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        return shadowOf(map).getResultIntent();
    }

    /** A finger goes down in the middle of the view, moves by dx, dy and lifts. */
    private static void drag(View v, float dx, float dy) {
        // Starts in the middle of the view.
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        // All events share the down time. Five moves follow at 20 ms steps, each a fifth of the
        // way: with dx -150 the x offsets run -30, -60, -90, -120, -150. The finger lifts at 120
        // ms, at the full offset.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
