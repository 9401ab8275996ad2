package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.ViewStartDate;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UIS_EditorCalendar;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.AbsViewProjectOptions;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.applib.core.ui.views.ViewSingleBigButtonBottomBar;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.CalendarTile;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * A photo calendar, as the user makes one: the start screen's Calendars tab, the wall calendar
 * tile, the A4 tile, the style assistant (a style, Next), the title step (start month March, Next),
 * and the calendar editor opens on its cover, which it draws (target/calendar-editor.png); a photo
 * of the camera roll from the editor's photo choice onto the cover, and the calendar into the cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarJobTest {

    static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        // the design style of the catalogue's calendar style, which the new calendar needs
        File style = new File("target/calendar-content/designstyles/classic.xml");
        style.getParentFile().mkdirs();
        Files.write(style.toPath(), "<designstyle id=\"classic\" name=\"Classic\"/>".getBytes(StandardCharsets.UTF_8));
        sContent = ContentServer.start(new File("target/calendar-content"), 0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
        // the data source pool is static: an app started before in this JVM left its content server there
        SourceManager.getDSP().remove(DLCManagerFactory.CONTENT_SOURCE_ID);
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    ActivityCeweFotowelt mActivity;

    @Test
    public void aCalendarWithACameraRollPhotoOnItsCoverGoesIntoTheCart() throws Exception {
        PosterOrderTest.cameraRollPhoto();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        UIController<?> controller = UIController.getInstance(activity);

        waitFor("the Calendars tab", () -> find(root, TextView.class, t -> t.isClickable() && "Calendars".contentEquals(t.getText()))).performClick();
        waitFor("the wall calendar tile", () -> find(root, CalendarTile.class, t -> t.isShown() && StartTest.texts(t).contains("Calendars"))).performClick();
        waitFor("the A4 tile", () -> find(root, CalendarTile.class, t -> t.isShown() && StartTest.texts(t).contains("Calendar A4 upright"))).performClick();
        AbsViewProjectOptions styles = waitFor("the calendar styles", () -> find(root, AbsViewProjectOptions.class, View::isShown));
        waitFor("a style", () -> find(styles, LinearLayout.class, View::hasOnClickListeners)).performClick();
        View preview = waitFor("the style's preview", () -> find(root, ExpandedImageView.class, View::isShown));
        waitFor("Next under the style", () -> find(preview, Button.class, b -> b.isShown() && "Next".contentEquals(b.getText()))).performClick();
        ViewStartDate start = waitFor("the start date", () -> find(root, ViewStartDate.class, View::isShown));
        ((Spinner) start.getChildAt(0)).setSelection(Calendar.MARCH);
        View bar = waitFor("the title's bar", () -> find(root, ViewSingleBigButtonBottomBar.class, View::isShown));
        waitFor("Next of the title", () -> find(bar, Button.class, b -> b.isShown() && "Next".contentEquals(b.getText()))).performClick();

        UIS_EditorCalendar<?> editor = waitFor("the calendar editor",
                () -> controller.getCurrentUIS() instanceof UIS_EditorCalendar ? (UIS_EditorCalendar<?>) controller.getCurrentUIS() : null);
        assertEquals(13, editor.getProjectData().getGroups().size());
        assertEquals(CalendariumSettings.Month.MARCH, editor.getProjectData().getSettings().getStartMonth());
        assertEquals(GroupId.Cover, waitFor("the engine", editor::getPrjEngineCtrl).getCurrentPrjGrpId());
        // the cover is drawn in the background: then the middle of the screen is no longer the
        // editor's background, as above the upright page
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        waitFor("the drawn cover", () -> draw(root, screen) != screen.getPixel(540, 100) ? screen : null);
        try (OutputStream out = new FileOutputStream("target/calendar-editor.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the screen was laid out at the PNG's size: the app's own size again, for the picker that centres on it
        root.requestLayout();
        ShadowLooper.idleMainLooper();

        // a camera-roll photo on the cover; the editor's Next checks the calendar, whose empty months
        // only warn: the user goes on, and the calendar is in the cart at its price
        PosterTest.sRoot = root;
        PosterOrderTest.choosePhoto(activity, root);
        PosterTest.sRoot = root;
        PosterTest.await("the photo on the cover", () -> editor.getProjectData().getGroup(GroupId.Cover).getSubGroup(SubGroupId.USER()).getSortedAreas().stream()
                .filter(a -> a.hasAbstraction(AreaImage.class) && !a.getAbstraction(AreaImage.class).isEmpty()).findFirst().orElse(null));
        String next = activity.getString(R.string.button_next);
        PosterTest.await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        PosterTest.awaitCart(controller);
        PosterTest.await("the calendar's price in the cart", () -> StartTest.texts(controller.getCurrentUIS().getView()).stream()
                .filter(t -> t.matches(".*19[.,]95.*")).findFirst().orElse(null));
        List<Order> inCart = AbsApplicationCewe.getMCart(activity).getCartmanager().getCart().getOrders();
        assertEquals(1, inCart.size());
        assertEquals(editor.getProject().getId(), inCart.get(0).getContentId());
    }

    /** Draws the screen into the bitmap; returns the colour of its middle. */
    private static int draw(View root, Bitmap screen) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        screen.eraseColor(0);
        root.draw(new Canvas(screen));
        return screen.getPixel(540, 960);
    }

    /** Idles the main looper until the probe finds something (60 s at most). */
    private static <T> T waitFor(String what, Supplier<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T found = probe.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        assertNotNull("no " + what, null);
        return null;
    }

    private static <T> T find(View root, Class<T> type, Predicate<T> test) {
        List<T> all = new ArrayList<>();
        StartTest.collect(root, type, all);
        for (T t : all) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }
}
