/*
 * Drives the app's activity under Robolectric through two stories of the projects list in the side
 * menu. A local order server and content server run once for the class, and system properties
 * point the app at them. Each test reaches the list through openProjects, picks rows and their
 * detail actions through chooseAction, and waits for every change through await, which advances
 * the main looper and polls until a view or screen state appears or two minutes pass. Views are
 * looked up with first, which accepts only shown views, and dialogs through the latest showing
 * Robolectric dialog. The helpers read mActivity, so a test must set it before it calls them.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ViewProjectInCart;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience;
import de.brilaro.cewe.applib.print.ui.task.a_selectprints.UIS_Photoselection;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.UIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.ViewTile_PhotoFormat;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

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
 * The projects of the side menu: prints that the prints job made (PrintsOrderTest's steps) are
 * listed; their details copy them, rename and delete the copy (the list shows each change once
 * the project queue has run it) and open them again in the list of the prints; back leads to the
 * projects and on to the cart they were opened from. The details are tapped as a finger does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectListTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;

    /**
     * Both servers live for the whole class: started before the first test and closed after the
     * last.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 is passed to both starts, and the addresses in use are read back through getUrl.
        sOrders = OrderServer.start(0);
        File served = new File("target/start-content");
        // The served folder must exist before the content server starts on it;
        // target/start-content is the same folder the other test classes serve.
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        // Set before any test builds the activity, so the app under test sees the two local
        // servers' URLs.
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    /**
     * Each test sets this before any helper runs; screen(), ui(), chooseAction and the failure
     * message of await all read it.
     */
    private ActivityCeweFotowelt mActivity;

    @Test
    public void printsShowInTheProjectsAndAreCopiedRenamedDeletedAndOpened() throws Exception {
        // glossy prints of two photos of the camera folder, made as PrintsOrderTest makes them
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Two 1800 by 1200 JPEGs, one plain red and one plain blue, so that showsThePhotos can
        // tell their pixels in any preview.
        camera.mkdirs();
        for (int i = 0; i < 2; i++) {
            Bitmap photo = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
            photo.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (OutputStream out = new FileOutputStream(new File(camera, "IMG_" + i + ".jpg"))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The storage permission is granted before the activity is built, so the app starts with
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ServicePermissions.Feature.WriteExternalStorage.getPermissionId());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume before the first lookup.
        mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        String glossy = mActivity.getString(R.string.glossy);
        String photosTab = mActivity.getString(R.string.fotos);
        // The tab is the clickable TextView whose text equals the photos caption.
        await("the photos tab", () -> first(screen(), TextView.class, v -> v.hasOnClickListeners() && photosTab.contentEquals(v.getText()))).performClick();
        await("the glossy prints tile", () -> first(screen(), ViewTile_PhotoFormat.class,
                t -> StartTest.texts(t).stream().anyMatch(text -> text.startsWith(glossy)))).performClick();
        String cameraRoll = mActivity.getString(R.string.filepicker_adaptersources_cameraroll);
        ViewAllPhotoSources sources = await("the photo sources", () -> first(screen(), ViewAllPhotoSources.class, v -> true));
        // Only direct children of the sources view count, so the camera roll caption elsewhere on
        // the screen is not tapped.
        await("the camera folder source", () -> first(screen(), View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))).performClick();
        // Waits until the picker has listed the camera folder's files, so selecting all does not
        // run on an empty location.
        ViewFilePickerExperience photos = await("the camera folder's photos", () -> first(screen(), ViewFilePickerExperience.class,
                v -> v.getPicker() != null && v.getPicker().currentLocationHasFiles()));
        photos.getPicker().selectAllInCurrentLocation();
        // Three next taps, each made once its screen is current and its button enabled: the photo
        // choice, the settings for all prints, then the list of the prints, which leads to the
        // cart.
        tapNext(UIS_Photoselection.class);
        tapNext(UIS_SettingsForAllPrints.class);
        tapNext(UIS_PrintList.class);
        await("the cart", () -> ui() instanceof UIS_Shoppingcart ? ui() : null);
        // The cart's first order holds the prints' project id; the reopened editor is later
        // checked against it.
        String printsId = AbsApplicationCewe.getMCart(mActivity).getCartmanager().getCart().getOrders().get(0).getContentId();
        // the cart and the projects show the prints' preview: their photos
        ViewProjectInCart entry = await("the prints in the cart", () -> first(screen(), ViewProjectInCart.class, v -> true));
        await("the prints' preview in the cart", () -> first(entry, View.class, ProjectListTest::showsThePhotos));

        // the prints with their format (the article of the glossy tile)
        ListView list = openProjects("the prints in the projects", l -> l.getCount() == 1 && StartTest.texts(l).stream().anyMatch(t -> t.startsWith("Photo print 10 x 15 cm, glossy")));
        // The list's first text is taken as the project's name; the copy's expected name and the
        // later reopening both build on it.
        String name = StartTest.texts(list).get(0);
        await("the prints' preview in the projects", () -> first(list, View.class, ProjectListTest::showsThePhotos));

        chooseAction(list, name, R.string.duplicate_project);
        // The expected copy name is pm_copy_of with the original name filled in, and the list
        // passes only once it counts two rows and shows that name.
        String copy = mActivity.getString(R.string.pm_copy_of, name);
        await("the copy in the projects", () -> list.getCount() == 2 && StartTest.texts(list).contains(copy) ? list : null);

        chooseAction(list, copy, R.string.pm_action_rename);
        // The rename action opens a dialog whose first shown EditText is the name field.
        EditText input = await("the name field", () -> first(dialog(), EditText.class, v -> true));
        input.setText("Grandma's birthday");
        MenuTest.tap(await("the OK button", () -> first(dialog(), Button.class, b -> mActivity.getString(R.string.button_ok).contentEquals(b.getText()))));
        // Both halves are needed: the new name present and the copy's old name gone, so a list
        // still showing the old row does not pass.
        await("the renamed copy", () -> StartTest.texts(list).contains("Grandma's birthday") && !StartTest.texts(list).contains(copy) ? list : null);

        chooseAction(list, "Grandma's birthday", R.string.editor_contextmenu_delete);
        MenuTest.tap(await("the yes button", () -> first(dialog(), Button.class, b -> mActivity.getString(R.string.yes).contentEquals(b.getText()))));
        // The count must fall back to one and the new name must be gone before the delete counts
        // as done.
        await("the projects without the copy", () -> list.getCount() == 1 && !StartTest.texts(list).contains("Grandma's birthday") ? list : null);

        chooseAction(list, name, R.string.open);
        UIS_PrintList<?, ?> editor = (UIS_PrintList<?, ?>) await("the list of the prints again", () -> ui() instanceof UIS_PrintList ? ui() : null);
        // The editor's project id equals the cart order's content id, so the original project was
        // opened, not a leftover copy.
        assertEquals(printsId, editor.getProject().getId());

        // back: the up arrow to the projects, the back key on to the cart
        MenuTest.tap(await("the up arrow", () -> first(first(screen(), UIToolBar.class, v -> true), ImageButton.class, v -> true)));
        // The workspace screen must be current again, and its list must show the single project.
        await("the projects again", () -> ui() instanceof UIS_Workspace ? first(screen(), ListView.class, l -> l.getCount() == 1) : null);
        mActivity.onBackPressed();
        await("the cart again", () -> ui() instanceof UIS_Shoppingcart ? ui() : null);
    }

    @Test
    public void aProjectDamagedOnDiskIsRepairedFromItsDetails() throws Exception {
        // The whole prints flow runs on a fresh PrintsOrderTest and its activity is taken over, so
        // this test starts with the prints in the cart and with the servers this class started.
        PrintsOrderTest prints = new PrintsOrderTest();
        prints.glossyPrintsOfTwoPhotosGoIntoTheCart();
        mActivity = prints.mActivity;
        String printsId = AbsApplicationCewe.getMCart(mActivity).getCartmanager().getCart().getOrders().get(0).getContentId();
        // the project's head points at a commit that its folder doesn't hold
        File head = new File(new File(AbsApplicationCewe.getWorkspace(mActivity).getProjectFolder(printsId), "refs"), "master");
        // Files.write truncates the file before writing, so nothing of the old head remains.
        Files.write(head.toPath(), "ab00000000000000000000000000000000000000000000000000000000000000".getBytes(StandardCharsets.UTF_8));

        ListView list = openProjects("the project in the projects", l -> l.getCount() == 1);
        // The damaged project's row text is kept to tell it apart from the repaired copy.
        String damaged = StartTest.texts(list).get(0);
        chooseAction(list, damaged, R.string.pm_damaged_repair);
        String repaired = mActivity.getString(R.string.editor_msg_project_repaired);
        await("the message that the project was repaired", () -> first(dialog(), TextView.class, t -> repaired.contentEquals(t.getText())));
        // The repair keeps the damaged project and adds a second one, so the list grows from one
        // row to two.
        ListView after = await("the repaired project beside the damaged one", () -> first(screen(), ListView.class, l -> l.getCount() == 2));
        // The repaired project is the row whose text differs from the damaged one's; get() throws
        // if no such text exists.
        String copy = StartTest.texts(after).stream().filter(t -> !t.equals(damaged)).findFirst().get();
        chooseAction(after, copy, R.string.open);
        UIS_PrintList<?, ?> editor = (UIS_PrintList<?, ?>) await("the list of the repaired prints", () -> ui() instanceof UIS_PrintList ? ui() : null);
        // The repaired copy opens with two prints in its list.
        assertEquals(2, editor.getProject().getPrints().size());
    }

    /** The side menu, swiped in from the screen's edge, and its projects, once the list is as accepted. */
    private ListView openProjects(String what, Predicate<ListView> accepts) throws Exception {
        // The decor view is read once, so every lookup below searches the same window.
        View root = screen();
        DrawerLayout drawer = first(root, DrawerLayout.class, v -> true);
        // Fails at once when the drawer's start side is locked, instead of waiting two minutes for
        // a menu that cannot open.
        assertEquals("the side menu is locked", DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        // openDrawer only starts the slide; it finishes over the polls below.
        drawer.openDrawer(GravityCompat.START);
        // A frame the size of the window; Bitmap.createBitmap throws for a zero width or height,
        // so the window must already be laid out.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        await("the side menu", () -> {
            // Drawing the window runs its views' computeScroll, which moves the drawer's slide on;
            // without a draw pass the drawer may never report itself open.
            root.draw(frame);
            return drawer.isDrawerOpen(GravityCompat.START) ? drawer : null;
        });
        String projects = mActivity.getString(R.string.nav_workspace);
        // The entry is the drawer's clickable text whose caption is nav_workspace.
        await("the projects entry", () -> first(drawer, TextView.class, t -> t.hasOnClickListeners() && projects.contentEquals(t.getText()))).performClick();
        // The caller's predicate is tried only once the workspace screen is current, and only on
        // shown list views.
        return await(what, () -> ui() instanceof UIS_Workspace ? first(root, ListView.class, accepts) : null);
    }

    /** Whether the view, a picture, drawn shows much of the red and blue of the photos. */
    private static boolean showsThePhotos(View v) {
        // Only image views laid out with a size count; any other view, and any with zero size, is
        // rejected before a bitmap is made.
        if (!(v instanceof ImageView || v instanceof ViewImage2) || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // The view draws itself into the bitmap, so the check sees the rendered picture, scaled
        // and cropped as shown.
        v.draw(new Canvas(drawn));
        int photo = 0;
        // Every second pixel in each direction is sampled, a quarter of all pixels.
        for (int y = 0; y < drawn.getHeight(); y += 2) {
            for (int x = 0; x < drawn.getWidth(); x += 2) {
                int c = drawn.getPixel(x, y);
                // A pixel counts when it is strong red (red above 200, green and blue below 60) or
                // strong blue (blue above 200, red and green below 60); && binds before ||.
                photo += Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60 || Color.blue(c) > 200 && Color.red(c) < 60 && Color.green(c) < 60 ? 1 : 0;
            }
        }
        // The count times 4 estimates the matching pixels, and times 10 it must exceed the area: a
        // 100 by 100 view gives 2500 samples, of which more than 250 must match, so over a tenth
        // of the picture.
        return photo * 4 * 10 > drawn.getWidth() * drawn.getHeight();
    }

    /** Taps the next button of the screen once the screen shows it enabled. */
    private void tapNext(Class<?> screen) throws Exception {
        // The button is the enabled TextView with id next_button, looked up only while the current
        // screen is of the given class, so the previous screen's button is not tapped again.
        await("the next button of " + screen.getSimpleName(), () -> screen.isInstance(ui()) ? first(screen(), TextView.class,
                v -> v.getId() == R.id.next_button && v.isEnabled()) : null).performClick();
    }

    /** Taps the project in the list, then the action in its details. */
    private void chooseAction(ListView list, String project, int action) throws Exception {
        // The row is a direct child of the list whose texts include the project name; it is tapped
        // through MenuTest.tap, not performClick.
        MenuTest.tap(await(project + " in the projects", () -> first(list, View.class, v -> v.getParent() == list && StartTest.texts(v).contains(project))));
        String caption = mActivity.getString(action);
        // The action is looked up by its exact caption in the dialog that the row opens.
        MenuTest.tap(await(caption + " in the details of " + project, () -> first(dialog(), TextView.class, t -> caption.contentEquals(t.getText()))));
    }

    private View screen() {
        return mActivity.getWindow().getDecorView();
    }

    /** The dialog on top, if one shows. */
    private static View dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing is checked and null is returned;
        // first() then finds nothing and await keeps polling.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    private AbsUserInterfaceState<?, ?> ui() {
        return UIController.getInstance(mActivity).getCurrentUIS();
    }

    private static <T extends View> T first(View root, Class<T> type, Predicate<T> accepts) {
        // A null root, such as an absent dialog, gives null, so an await on it keeps polling
        // instead of throwing.
        if (root == null) {
            return null;
        }
        List<T> views = new ArrayList<>();
        // Candidates come in the order StartTest.collect gathers them, and the first match in that
        // order wins.
        StartTest.collect(root, type, views);
        for (T v : views) {
            // Hidden views are skipped before the predicate runs.
            if (v.isShown() && accepts.test(v)) {
                return v;
            }
        }
        return null;
    }

    /** Lets the app run until what is waited for is there, at most two minutes (several builds share the machine). */
    private <T> T await(String what, Supplier<T> found) throws InterruptedException {
        // The deadline is measured in wall time, not in looper time.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            // the main looper's clock goes on, so that pages slide and views fade in
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            T t = found.get();
            if (t != null) {
                return t;
            }
            // The real sleep gives other threads time to work while the main looper is paused.
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached; the message names the current screen
        // and its texts, plus the texts of a showing dialog.
        fail("not there: " + what + "; the screen " + ui() + " shows " + StartTest.texts(screen())
                + (dialog() != null ? "; a dialog shows " + StartTest.texts(dialog()) : ""));
        return null;
    }
}
