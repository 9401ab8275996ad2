/*
 * Drives the app under Robolectric through one cloud round trip for a prints project. Local
 * servers for orders, content and the cloud API are started once for the class, and their
 * addresses reach the app through system properties. The test makes a prints project from camera
 * photos and uploads it from the projects list after the cloud login dialog. It checks the
 * account's files over direct HTTP calls, deletes the local copy, checks the remote tile, then
 * downloads and reopens the project. The private helpers tap list entries and their actions and
 * make the HTTP calls that look into the cloud account.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewProjectLocal;
import de.brilaro.cewe.applib.core.ui.task.workspace.ViewProjectRemote;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewAllPhotoSources;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewFilePickerExperience;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.UIS_PrintList;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import std.Result;
import std.datasource.DS;
import std.datasource.abstractions.dao.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cmp.CloudApiServer;
import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * Projects in the cloud: prints made on this device are uploaded from their details in the
 * projects of the side menu (the cloud's login is asked for first); the cloud account then holds
 * the project's files. Once the copy on this device is deleted, the projects list shows the
 * cloud's project; it is downloaded from its details and opens in the list of the prints again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudProjectsTest {

    /**
     * Shared by the whole class: startServers sets them before the test runs and stopServers
     * closes them afterwards.
     */
    private static OrderServer sOrders;
    private static ContentServer sContent;
    private static CloudApiServer sCloud;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets each server pick a free port. The chosen address is read back and handed to
        // the app through system properties, which are set here before the test launches the app.
        sOrders = OrderServer.start(0);
        // The content server serves this folder, which is created if missing so it exists on a
        // clean build.
        File served = new File("target/start-content");
        served.mkdirs();
        sContent = ContentServer.start(served, 0);
        sCloud = CloudApiServer.start(0);
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
        // The cloud's discovery address. cloud() also derives the API base from it by replacing
        // its discovery path.
        System.setProperty("cmp.discovery.url", sCloud.getDiscoveryUrl());
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
        sCloud.close();
        // Only the discovery property is cleared here; the order and content properties are left
        // set.
        System.clearProperty("cmp.discovery.url");
    }

    /**
     * The prints-order test's app driver: it holds the launched activity in mActivity, offers the
     * await and first lookups, and runs the flow up to the cart.
     */
    private final PrintsOrderTest mApp = new PrintsOrderTest();

    /**
     * Each await gets a lambda that returns null until the awaited state holds, so the pattern
     * "condition ? value : null" means keep waiting, and the text names what is awaited.
     */
    @Test
    public void printsGoIntoTheCloudAndComeBack() throws Exception {
        // the cloud account, made on another device; its session there lets the test look into it
        String cldId = json(cloud("POST", "account/user", null, "{\"login\":\"carla@example.org\",\"password\":\"cloudy123\"}"))
                .getAsJsonObject("session").get("cldId").getAsString();
        // Puts photos in red and blue into DCIM/Camera; the later check that the project holds 2
        // prints rests on them.
        PrintsOrderTest.photos(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), Color.RED, Color.BLUE);
        mApp.openGlossyPrints();
        String cameraRoll = mApp.mActivity.getString(R.string.filepicker_adaptersources_cameraroll);
        // The camera roll row is found as a direct child of the sources view whose texts contain
        // the localized label, so the match does not depend on row order.
        ViewAllPhotoSources sources = mApp.await("the photo sources", () -> mApp.first(ViewAllPhotoSources.class, v -> true));
        mApp.await("the camera folder source", () -> mApp.first(View.class, v -> v.getParent() == sources && StartTest.texts(v).contains(cameraRoll))).performClick();
        // Waits until the view has a picker with files at its current location before selecting
        // all; selecting earlier could pick nothing.
        mApp.await("the camera folder's photos", () -> mApp.first(ViewFilePickerExperience.class,
                v -> v.getPicker() != null && v.getPicker().currentLocationHasFiles())).getPicker().selectAllInCurrentLocation();
        // printsToCart returns the created project. Its id is kept to show later that the
        // downloaded project is the same one.
        CWProjectAbstractPrints prints = mApp.printsToCart();
        String localId = prints.getId();
        // the preview that an editor's save keeps in the project
        Bitmap teaser = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A 40x40 solid green JPEG under the project's teaser path. The tile check later samples
        // pixel (10,10) and needs green above 200 and red below 80, which the red and blue photos
        // would not give.
        teaser.eraseColor(Color.GREEN);
        // The compress result is wrapped in a Result, so isOk also fails when the JPEG could not
        // be written.
        assertTrue(DS.write(prints.getData(), Path.create(CWProject.EXTRA_IMAGE_FOLDER_ID, CWProject.EXTRA_IMAGE_TEASER_ID),
                out -> Result.ok(teaser.compress(Bitmap.CompressFormat.JPEG, 90, out))).isOk());

        // the projects of the side menu; the prints' details upload them after the cloud's login
        View root = mApp.mActivity.getWindow().getDecorView();
        DrawerLayout drawer = mApp.first(DrawerLayout.class, v -> true);
        drawer.openDrawer(GravityCompat.START);
        // An off-screen canvas the size of the decor view; drawing the root into it inside the
        // await lets the drawer's open state be polled after a draw pass.
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        mApp.await("the side menu", () -> {
            root.draw(frame);
            return drawer.isDrawerOpen(GravityCompat.START) ? drawer : null;
        });
        // The projects entry is matched by its localized title and by having a click listener,
        // which skips plain labels with the same text.
        String projects = mApp.mActivity.getString(R.string.nav_workspace);
        mApp.await("the projects entry", () -> mApp.first(TextView.class, t -> t.hasOnClickListeners() && projects.contentEquals(t.getText()))).performClick();
        // Waits for the workspace screen and a list with exactly one child that is a local
        // project, so no other project may exist on the device.
        ListView list = mApp.await("the prints in the projects", () -> mApp.ui() instanceof UIS_Workspace
                ? mApp.first(ListView.class, l -> l.getCount() == 1 && l.getChildAt(0) instanceof ViewProjectLocal) : null);
        // The tile's first text serves as the project's name in every later lookup, both in the
        // list and against the cloud's title.
        String name = StartTest.texts(list).get(0);
        chooseAction(list, name, R.string.online_projects_upload);
        // on the phone's mobile connection the app asks first
        String upload = mApp.mActivity.getString(R.string.online_projects_upload);
        // The mobile connection question is confirmed with its button that carries the upload
        // caption.
        mApp.await("the question about the mobile connection", () -> CloudAccountTest.dialogView(Button.class, b -> upload.contentEquals(b.getText()))).performClick();
        String mail = mApp.mActivity.getString(R.string.form_register_entermail);
        ((EditText) mApp.await("the cloud login", () -> CloudAccountTest.dialogView(EditText.class, v -> mail.contentEquals(v.getHint())))).setText("carla@example.org");
        CloudAccountTest.dialogView(EditText.class, v -> v.getHint() != null && !mail.contentEquals(v.getHint())).setText("cloudy123");
        // Any button matches, so this taps the first button the dialog lookup finds.
        CloudAccountTest.dialogView(Button.class, v -> true).performClick();
        // the cloud account holds the project under its name, with its repository's head and objects
        JsonObject remote = mApp.await("the project in the cloud", () -> {
            // Polls the account as another device would: there must be exactly one project, and
            // its raw file listing must contain the repository head before the upload counts as
            // done.
            JsonArray held = json(cloud("GET", "projects", cldId, null)).getAsJsonArray("projects");
            return held.size() == 1 && files(held.get(0).getAsJsonObject(), cldId).contains("wiz/head/master") ? held.get(0).getAsJsonObject() : null;
        });
        // The cloud project's title must equal the name shown in the list.
        assertEquals(name, remote.get("title").getAsString());
        assertTrue(files(remote, cldId).contains("wiz/pack/"));

        // without the copy on this device, the projects show the cloud's project
        chooseAction(list, name, R.string.editor_contextmenu_delete);
        mApp.await("the yes button", () -> CloudAccountTest.dialogView(Button.class, b -> mApp.mActivity.getString(R.string.yes).contentEquals(b.getText()))).performClick();
        // After the delete the list must again hold one entry, now a remote project tile whose
        // texts contain the name.
        ViewProjectRemote tile = mApp.await("the project in the cloud in the projects", () -> list.getCount() == 1
                ? mApp.first(ViewProjectRemote.class, v -> v.getParent() == list && StartTest.texts(v).contains(name)) : null);
        // its tile tells the product and shows the preview that went with the project into the cloud
        String product = ProjectSpecifics.getArticleTitle(mApp.mActivity, remote.get("articleId").getAsInt());
        assertTrue(StartTest.texts(tile).get(1).startsWith(product + " · "));
        ImageView preview = (ImageView) tile.getChildAt(0);
        mApp.await("the cloud's preview on the tile", () -> {
            // Pixel (10,10) of the preview bitmap, or 0 while no bitmap is set. 0 fails the green
            // test, so polling goes on until the cloud's teaser shows.
            int shown = preview.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(10, 10) : 0;
            return Color.green(shown) > 200 && Color.red(shown) < 80 ? preview : null;
        });

        // downloaded from its details, it is on this device again and opens in the list of its prints
        chooseAction(list, name, R.string.online_projects_download);
        mApp.await("the downloaded project in the projects", () -> list.getCount() == 1
                ? mApp.first(ViewProjectLocal.class, v -> v.getParent() == list && StartTest.texts(v).contains(name)) : null);
        chooseAction(list, name, R.string.open);
        UIS_PrintList<?, ?> editor = (UIS_PrintList<?, ?>) mApp.await("the list of the prints", () -> mApp.ui() instanceof UIS_PrintList ? mApp.ui() : null);
        // The same local id as before the upload, and two prints for the two photos, show that the
        // download restored the original project.
        assertEquals(localId, editor.getProject().getId());
        assertEquals(2, ((CWProjectAbstractPrints) editor.getProject()).getPrints().size());
        // The cloud's project must carry no lockId after it was downloaded and opened.
        assertFalse("the cloud's project stays locked", json(cloud("GET", "projects/" + remote.get("id").getAsString(), cldId, null)).has("lockId"));
    }

    /** Taps the project in the list, then the action in its details. */
    private void chooseAction(ListView list, String project, int action) throws Exception {
        // The entry must be a direct child of the list whose texts contain the name. Its adapter
        // position is its child index plus the first visible position, because ListView children
        // are only the visible rows.
        View entry = mApp.await(project + " in the projects", () -> mApp.first(View.class, v -> v.getParent() == list && StartTest.texts(v).contains(project)));
        list.performItemClick(entry, list.indexOfChild(entry) + list.getFirstVisiblePosition(), 0);
        String caption = mApp.mActivity.getString(action);
        // The action is found by its caption text, and the click goes to the caption's parent view
        // rather than to the text itself.
        View option = mApp.await(caption + " in the details of " + project, () -> CloudAccountTest.dialogView(TextView.class, t -> caption.contentEquals(t.getText())));
        ((View) option.getParent()).performClick();
    }

    private static String files(JsonObject project, String cldId) {
        // Returns the project's file listing as raw text; callers search it with contains, for
        // example for wiz/head/master.
        return cloud("GET", "projects/" + project.get("id").getAsString() + "/files", cldId, null);
    }

    private static JsonObject json(String text) {
        // Parses an answer body as a JSON object; a body that is not an object throws.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** A call of the cloud API stand-in, as another device makes it; its answer. */
    private static String cloud(String method, String path, String cldId, String json) {
        try {
            // The API base comes from the discovery URL by swapping /discovery/discover for /api/;
            // the path is then appended, so account/user becomes .../api/account/user.
            HttpURLConnection c = (HttpURLConnection) new URL(sCloud.getDiscoveryUrl().replace("/discovery/discover", "/api/") + path).openConnection();
            c.setRequestMethod(method);
            // Every call sends the app's package name as apiAccessKey; the cldId header is added
            // only when a session id is given.
            c.setRequestProperty("apiAccessKey", "de.brilaro.cewe.cewefotowelt");
            if (cldId != null) {
                c.setRequestProperty("cldId", cldId);
            }
            if (json != null) {
                // A body, when given, is sent as UTF-8 JSON; output mode has to be on before the
                // stream is opened.
                c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the test, with the URL in the message, before the
            // body is read.
            assertEquals("cloud API " + c.getURL(), 200, c.getResponseCode());
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked so the helper can be called inside await lambdas without a throws
            // clause.
            throw new UncheckedIOException(e);
        }
    }
}
