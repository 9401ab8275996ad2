/*
 * Drives the app's main activity in development mode through an advent calendar order, against an
 * order server and a content server started once for the class. The servers' URLs go into system
 * properties before any activity is built. The test follows one path. A camera roll photo is
 * prepared, and the development screen's button opens the editor. The photo is chosen onto the
 * cover, and the drawn screen is sampled for its red. The next action then leads to the cart,
 * whose single order is loaded as the project to check its article and price.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UIS_EditorAdventCalendar;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.util.List;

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
 * An advent calendar from the start: in development mode the development screen's advent calendar
 * button makes one that opens in its editor; a photo of the camera roll goes onto its front through
 * the editor's photo choice, and the calendar goes into the cart at its price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PosterTest.DevelopmentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdventCalendarTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        served.mkdirs();
        // The content folder is created if missing, so the content server has a directory to
        // serve.
        sContent = ContentServer.start(served, 0);
        // The URLs are set before the test builds the activity, so the app's order and asset
        // sources reach these two local servers.
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    ActivityCeweFotowelt mActivity;

    @Test
    public void anAdventCalendarWithAPhotoOfTheCameraRollGoesIntoTheCart() throws Exception {
        // A photo is put into the camera roll before the start, so the editor's photo choice has
        // one to offer.
        PosterOrderTest.cameraRollPhoto();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // The shared PosterTest helpers search from sRoot, so it is pointed at this activity's
        // view tree, and it is set again after the photo choice.
        PosterTest.sRoot = root;
        UIController<?> controller = UIController.getInstance(activity);
        await("the development screen's advent calendar button", () -> find(root, Button.class, b -> "Create new advent calendar".contentEquals(b.getText()))).performClick();
        // The controller's current screen is polled until it is the advent calendar editor, and a
        // null answer makes await try again.
        UIS_EditorAdventCalendar<?> editor = await("the advent calendar's editor", () -> controller.getCurrentUIS() instanceof UIS_EditorAdventCalendar
                ? (UIS_EditorAdventCalendar<?>) controller.getCurrentUIS() : null);

        PosterOrderTest.choosePhoto(activity, root);
        PosterTest.sRoot = root;
        // The wait ends at the first image area in the cover's user subgroup that is no longer
        // empty, meaning the chosen photo landed on the front.
        await("the photo on the calendar's front", () -> editor.getProjectData().getGroup(GroupId.Cover).getSubGroup(SubGroupId.USER()).getSortedAreas().stream()
                .filter(a -> a.hasAbstraction(AreaImage.class) && !a.getAbstraction(AreaImage.class).isEmpty()).findFirst().orElse(null));

        // the front is drawn in the background: the photo's red shows in the middle of the screen
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Each attempt measures and lays out the root at exactly 1080 by 1920 and clears the
        // bitmap. It then draws the tree and samples the centre pixel (540, 960). Red above 200
        // with green below 60 counts as the photo. Otherwise null retries, because the front is
        // drawn in the background.
        await("the photo's red on the drawn front", () -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            screen.eraseColor(0);
            root.draw(new Canvas(screen));
            int middle = screen.getPixel(540, 960);
            return Color.red(middle) > 200 && Color.green(middle) < 60 ? middle : null;
        });

        String next = activity.getString(R.string.button_next);
        // Only a shown view with the next label is tapped, so the editor's visible action is the
        // one used.
        await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        PosterTest.awaitCart(controller);
        // The cart must hold exactly one order, and its content id loads the working project.
        List<Order> inCart = AbsApplicationCewe.getMCart(activity).getCartmanager().getCart().getOrders();
        assertEquals(1, inCart.size());
        CWProjectAdventCalendar project = (CWProjectAdventCalendar) AbsApplicationCewe.getOrLoadWorkingProject(activity, inCart.get(0).getContentId());
        // The project's article must be the ADV13 advent calendar.
        assertEquals(CWProjectAdventCalendar.ADV13, project.getModel().get().getArticleIdAsInt());
        // The price may be written with either decimal separator, so the pattern matches both
        // 19.99 and 19,99 anywhere in a text of the cart screen.
        await("the calendar's price in the cart", () -> StartTest.texts(controller.getCurrentUIS().getView()).stream()
                .filter(t -> t.matches(".*19[.,]99.*")).findFirst().orElse(null));
    }
}
