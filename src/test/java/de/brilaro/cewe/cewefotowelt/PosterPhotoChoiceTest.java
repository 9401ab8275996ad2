/*
 * Drives the app with PosterOrderTest's helpers: a red camera-roll photo, the poster editor, and a
 * first photo choice, then a blue photo under a second name and a second choice. The AreaImage
 * found after the first choice is kept and polled, so the test expects that same area to switch to
 * the new file rather than a new area to appear. PosterTest.sRoot is set back to the activity's
 * window after each choosePhoto, which leaves it on the picker's dialog, so that failure messages
 * list the editor's texts.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPoster;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Two photo choices in the poster's editor, from the start: the second choice opens the camera
 * roll again, and its newer photo replaces the first on the poster.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterPhotoChoiceTest {

    @BeforeClass
    public static void startServers() throws Exception {
        PosterOrderTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PosterOrderTest.stopServers();
    }

    @Test
    public void aSecondPhotoChoiceReplacesThePhoto() throws Exception {
        PosterOrderTest.cameraRollPhoto(Color.RED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        UIController<?> controller = UIController.getInstance(activity);
        PosterOrderTest.openPosterEditor(activity, root);
        PosterOrderTest.choosePhoto(activity, root);
        PosterTest.sRoot = root;
        UIS_EditorPoster editor = (UIS_EditorPoster) controller.getCurrentUIS();
        // Polls for the first area of the cover's user subgroup that has a non-empty image, then
        // keeps that area's image.
        AreaImage photo = await("the photo on the poster", () -> editor.getProjectData().getGroup(GroupId.Cover).getSubGroup(SubGroupId.USER()).getSortedAreas().stream()
                .filter(a -> a.hasAbstraction(AreaImage.class) && !a.getAbstraction(AreaImage.class).isEmpty()).findFirst().orElse(null)).getAbstraction(AreaImage.class);
        // The first photo was written under the helper's default name.
        assertEquals("IMG_0.jpg", photo.getImage().getLastSegment());

        // a newer, blue photo, which the camera roll lists first
        PosterOrderTest.cameraRollPhoto(Color.BLUE, "IMG_1.jpg");
        PosterOrderTest.choosePhoto(activity, root);
        PosterTest.sRoot = root;
        // await waits for a non-null value, so the condition gives true or null rather than false.
        await("the second photo on the poster", () -> "IMG_1.jpg".equals(photo.getImage().getLastSegment()) ? true : null);
        CWPrjEngineCtrl<?> engine = find(root, CWPrjEngineCtrl.class, View::isShown);
        // The middle of the editor's drawing view, where the poster's photo is expected to be
        // drawn.
        float[] middle = {engine.getWidth() / 2f, engine.getHeight() / 2f};
        // Polls until the drawn pixel there has a blue part above 200, that is, until the editor
        // draws the new photo.
        await("the blue photo drawn", () -> Color.blue(PhotoAreaMenuTest.pixel(engine, middle)) > 200 ? true : null);
    }
}
