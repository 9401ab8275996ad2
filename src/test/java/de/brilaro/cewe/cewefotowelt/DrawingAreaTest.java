/*
 * Launches the development app, opens the drawing settings dialog from its button and finds the
 * drawing area inside that dialog. A one-finger gesture of down, two moves and up is sent through
 * the dialog window. It must leave exactly one stroke in the area's drawing. Order and content
 * servers are started for the class, and their addresses are passed as system properties.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.wacom.ui.IDrawingArea;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * The drawing area of the development screen (an editor offers one only with a touch screen): its
 * drawing settings button opens the pen's toolbar over the area, and a finger's stroke on the area
 * becomes a stroke of the drawing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PosterTest.DevelopmentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingAreaTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;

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
    public void aFingersStrokeOnTheDrawingAreaIsDrawn() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        await("the development screen's drawing settings", () -> find(root, Button.class, b -> b.isShown() && "Drawing Settings".contentEquals(b.getText()))).performClick();
        // laidOut is applied to the dialog's decor view so its children get sizes; the area is
        // then required to have a height above zero.
        View window = await("the drawing dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? PosterOrderTest.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()) : null);
        // Lookups from here on search the dialog window instead of the activity.
        PosterTest.sRoot = window;
        View area = await("the drawing area", () -> find(window, View.class, v -> v instanceof IDrawingArea && v.isShown() && v.getHeight() > 0));

        // a finger goes down on the area, moves right and lifts
        int[] at = new int[2];
        // The area's top-left in window coordinates. The stroke runs along half its height, from
        // x+10 to x+110 in two steps of 50.
        area.getLocationInWindow(at);
        float y = at[1] + area.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Events go to the window rather than to the area, so they reach it through normal
        // dispatch. All share the down time and move forward 20 ms each.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 10, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, at[0] + 60, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, at[0] + 110, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, at[0] + 110, y, 0));

        // Down, moves and up together must make one stroke, not one per event.
        assertEquals(1, ((IDrawingArea) area).getDrawing().getStrokes().size());
    }
}
