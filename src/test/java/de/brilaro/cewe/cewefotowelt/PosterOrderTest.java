package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ViewProjectInCart;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPoster;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.ViewTile_PhotoFormat;
import de.brilaro.cewe.poster.CWProjectPoster;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.shoppingcart.Order;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * A poster as a user orders it from the start: the Photos tab's poster tile with its size and
 * price, the editor of the smallest poster, a photo of the camera roll from the editor's photos
 * tool onto the poster, and the poster into the cart with its price and its picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterOrderTest {

    static OrderServer sOrders;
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

    /** The app that holds the poster in its cart. */
    ActivityCeweFotowelt mActivity;

    @Test
    public void aPosterWithAPhotoOfTheCameraRollGoesIntoTheCart() throws Exception {
        cameraRollPhoto();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        UIController<?> controller = UIController.getInstance(activity);
        openPosterEditor(activity, root);
        choosePhoto(activity, root);
        UIS_EditorPoster editor = (UIS_EditorPoster) controller.getCurrentUIS();
        PosterTest.sRoot = root;
        await("the photo on the poster", () -> editor.getProjectData().getGroup(GroupId.Cover).getSubGroup(SubGroupId.USER()).getSortedAreas().stream()
                .filter(a -> a.hasAbstraction(AreaImage.class) && !a.getAbstraction(AreaImage.class).isEmpty()).findFirst().orElse(null));

        String next = activity.getString(R.string.button_next);
        await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        PosterTest.awaitCart(controller);
        ShadowLooper.idleMainLooper();
        assertNull("the cart's bar keeps the editor's next", find(root, UIToolBar.class, View::isShown).getMenu().findItem(R.id.action_next));
        await("the poster's price in the cart", () -> StartTest.texts(controller.getCurrentUIS().getView()).stream()
                .filter(t -> t.matches(".*4[.,]99.*")).findFirst().orElse(null));
        ViewProjectInCart entry = find(controller.getCurrentUIS().getView(), ViewProjectInCart.class, View::isShown);
        await("the poster's picture with its red photo in the cart entry, not the placeholder",
                () -> find(entry, ViewImage2.class, PosterOrderTest::showsTheRedPhoto));
        List<Order> inCart = AbsApplicationCewe.getMCart(activity).getCartmanager().getCart().getOrders();
        assertEquals(1, inCart.size());
        CWProjectPoster project = (CWProjectPoster) AbsApplicationCewe.getOrLoadWorkingProject(activity, inCart.get(0).getContentId());
        assertEquals(7074, project.getModel().get().getArticleIdAsInt());
    }

    /** The Photos tab's poster tile of the smallest size, with its price, into the poster's editor. */
    static void openPosterEditor(ActivityCeweFotowelt activity, View root) throws InterruptedException {
        UIController<?> controller = UIController.getInstance(activity);
        String photosTab = activity.getString(R.string.fotos);
        await("the photos tab", () -> find(root, TextView.class, v -> v.isShown() && v.hasOnClickListeners() && photosTab.contentEquals(v.getText()))).performClick();

        // the page makes its tiles once it is shown, which it checks every 250 ms: the clock goes on
        String poster = activity.getString(R.string.pl_product_premium_poster);
        String smallest = activity.getString(R.string.pl_product_premium_poster_20x30_dimensions);
        ViewTile_PhotoFormat tile = await("the poster tile with its size and price", () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return find(root, ViewTile_PhotoFormat.class, t -> t.isShown() && StartTest.texts(t).contains(poster)
                    && StartTest.texts(t).stream().anyMatch(text -> text.startsWith(smallest) && text.matches(".*4[.,]99.*")));
        });
        tile.performClick();
        await("the poster's editor", () -> controller.getCurrentUIS() instanceof UIS_EditorPoster ? controller.getCurrentUIS() : null);
    }

    /** Whether the view, drawn, is red in its middle, as a picture of the poster's photo is. */
    private static boolean showsTheRedPhoto(View v) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        int middle = drawn.getPixel(v.getWidth() / 2, v.getHeight() / 2);
        return Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60;
    }

    /** One red photo in the camera roll, which the app may read. */
    static void cameraRollPhoto() throws Exception {
        cameraRollPhoto(Color.RED);
    }

    /** One photo of the colour in the camera roll. */
    static void cameraRollPhoto(int colour) throws Exception {
        cameraRollPhoto(colour, "IMG_0.jpg");
    }

    /** A photo of the colour in the camera roll, under the name. */
    static void cameraRollPhoto(int colour, String name) throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        Bitmap photo = Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(new File(camera, name))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ServicePermissions.Feature.WriteExternalStorage.getPermissionId());
    }

    /** The editor's photos tool, the picker's camera roll, a tap on its photo, and the picker's button under it. */
    static void choosePhoto(ActivityCeweFotowelt activity, View root) throws InterruptedException {
        String photos = activity.getString(R.string.choose_photos);
        await("the editor's photos tool", () -> find(root, TextView.class, v -> v.isShown() && photos.contentEquals(v.getText()))).performClick();
        // the picker's sources, then the camera roll's photos: its lists take taps as touches
        View picker = await("the photo picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : null);
        PosterTest.sRoot = picker;
        String cameraRoll = activity.getString(R.string.filepicker_adaptersources_cameraroll);
        tap(await("the camera roll source", () -> find(laidOut(picker), TextView.class, v -> v.isShown() && cameraRoll.contentEquals(v.getText()))));
        tap(await("the camera roll's photo", () -> find(laidOut(picker), ViewImage2.class, View::isShown)));
        String take = activity.getString(R.string.photoselection_btn_title_overview);
        await("the picker's button under the chosen photo", () -> find(laidOut(picker), TextView.class, v -> v.isShown() && take.contentEquals(v.getText()))).performClick();
    }

    static View laidOut(View window) {
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return window;
    }

    /** A finger's tap on the middle of the view, through its window; a single tap counts once no second one follows. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
