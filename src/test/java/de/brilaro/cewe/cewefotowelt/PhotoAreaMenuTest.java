package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterFontSize;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.MenuBarImage;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.ViewFontSettings;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPhotobook;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.wacom.model.Drawing;
import de.brilaro.wacom.ui.IDrawingArea;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import std.Result;
import std.datasource.DS;

/**
 * The menu of a photo area in the photo book's editor, from the start: a tap on a photo of the
 * book's first inner double page shows the photo's menu with the buttons that fit it; its border,
 * forward, drawing, details and delete buttons act on the area and on the page shown. A tap on a
 * text shows its font settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAreaMenuTest {

    @BeforeClass
    public static void startServers() throws Exception {
        PhotoBookTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PhotoBookTest.stopServers();
    }

    @Test
    public void aPhotosMenuInTheBookActsOnItsArea() throws Exception {
        PhotoBookTest book = new PhotoBookTest();
        UIS_EditorPhotobook editor = book.openEditor();
        View root = book.mActivity.getWindow().getDecorView();
        CWPrjEngineCtrl<?> engine = await("the book's pages", () -> find(root, CWPrjEngineCtrl.class, e -> e.isShown() && e.getWidth() > 0));
        await("the entry of the double page 2 / 3", () -> find(root, TextView.class, v -> v.isShown() && "2 / 3".contentEquals(v.getText()))).performClick();
        assertEquals(GroupId.DoublePage1, engine.getCurrentPrjGrpId());
        List<Area> layer = engine.getDocument().getGroup(GroupId.DoublePage1).getSortedAreas();
        Area photo = layer.stream().filter(a -> a.hasAbstraction(AreaImage.class) && !a.getAbstraction(AreaImage.class).isEmpty()).findFirst().get();
        float[] middle = toView(engine, photo.getLeft() + photo.getWidth() / 2, photo.getTop() + photo.getHeight() / 2);
        float[] insideEdge = toView(engine, photo.getLeft() + 10, photo.getTop() + photo.getHeight() / 2);
        int colour = await("the page drawn with the photo", () -> {
            int c = pixel(engine, middle);
            return c != Color.WHITE && Color.alpha(c) == 255 ? c : null;
        });
        assertEquals(colour, pixel(engine, insideEdge));

        // a tap on the photo shows its menu: no drawing without a touch screen, no effects as it names none
        tapAt(engine, middle);
        MenuBarImage menu = await("the photo's menu", () -> find(root, MenuBarImage.class, View::isShown));
        assertEquals(List.of("Effects", "Border", "Forward", "Backward", "Details", "Delete"), StartTest.texts(menu));
        assertFalse(button(menu, "Effects").isEnabled());
        assertTrue(button(menu, "Forward").isEnabled());
        assertFalse(button(menu, "Backward").isEnabled());

        // the border: a white stroke inside the photo's edge, which shows once a tap beside the
        // pages takes the selection's frame away
        button(menu, "Border").performClick();
        assertTrue(photo.getAbstraction(AreaBorder.class).getBorderSettings() != null);
        tapAt(engine, toView(engine, 2100, 3300));
        assertFalse(menu.isShown());
        await("the photo's white border", () -> pixel(engine, insideEdge) == Color.WHITE ? true : null);
        assertEquals(colour, pixel(engine, middle));
        tapAt(engine, middle);
        assertTrue(menu.isShown());

        // forward: the photo goes over the area after it
        button(menu, "Forward").performClick();
        assertEquals(1, engine.getDocument().getGroup(GroupId.DoublePage1).getSortedAreas().indexOf(photo));
        assertTrue(button(menu, "Backward").isEnabled());

        // drawing, which the menu offers where the device has a touch screen (this one has none):
        // a finger's stroke goes over the photo, entangled with it
        editor.onAreaDraw(photo.getAbstraction(AreaImage.class));
        AlertDialog drawingDialog = await("the drawing dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        View window = PosterOrderTest.laidOut(drawingDialog.getWindow().getDecorView());
        View pad = find(window, View.class, v -> v instanceof IDrawingArea && v.isShown());
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float y = at[1] + pad.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + pad.getWidth() / 4f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, at[0] + pad.getWidth() / 2f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, at[0] + pad.getWidth() * 3 / 4f, y, 0));
        drawingDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Area strokes = await("the drawing over the photo", () -> engine.getDocument().getGroup(GroupId.DoublePage1).getSortedAreas().stream()
                .filter(a -> a.getType() == AreaType.Drawing).findFirst().orElse(null));
        String entangled = strokes.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).iterator().next();
        assertTrue(photo.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED).has(entangled));
        Drawing kept = new Drawing();
        DS.read(editor.getProject().getDSPool(), strokes.getAbstraction(AreaDrawing.class).getDrawing(), in -> {
            try {
                kept.readFromStream(in);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            return Result.none();
        }).assertOk();
        assertEquals(1, kept.getStrokes().size());
        // the drawing area's smoothing runs its line to the middle of its points: from a quarter to
        // three eighths of the photo's width
        float[] onStroke = toView(engine, photo.getLeft() + photo.getWidth() * 0.3f, photo.getTop() + photo.getHeight() / 2);
        await("the stroke drawn over the photo", () -> {
            for (int dy = -2; dy <= 2; dy++) {
                int c = pixel(engine, new float[]{onStroke[0], onStroke[1] + dy});
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 60) {
                    return true;
                }
            }
            return null;
        });

        // the details name the photo and its size
        button(menu, "Details").performClick();
        View details = await("the photo's details", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : null);
        String text = String.join("\n", StartTest.texts(details));
        assertTrue(text, text.matches("(?s).*File name: IMG_\\d\\.jpg\nImage size: 1800 × 1200.*"));
        ShadowDialog.getLatestDialog().dismiss();

        // delete: the photo leaves the page with its drawing, and the menu goes
        button(menu, "Delete").performClick();
        assertFalse(engine.getDocument().getGroup(GroupId.DoublePage1).getSortedAreas().contains(photo));
        assertFalse(engine.getDocument().getGroup(GroupId.DoublePage1).getSortedAreas().contains(strokes));
        assertFalse(menu.isShown());
        await("the page without the photo", () -> pixel(engine, middle) != colour ? true : null);

        // a tap on the text under it shows the text's font settings; its size chosen there is
        // the text's once the text is left
        Area caption = engine.getDocument().getGroup(GroupId.DoublePage1).getSortedAreas().stream()
                .filter(a -> a.getType() == AreaType.Html).findFirst().get();
        tapAt(engine, toView(engine, caption.getLeft() + caption.getWidth() / 2, caption.getTop() + caption.getHeight() / 2));
        ViewFontSettings font = await("the text's font settings", () -> find(root, ViewFontSettings.class, View::isShown));
        ListView sizes = find(font, ListView.class, l -> l.getAdapter() instanceof AdapterFontSize);
        int twenty = 20 - ((AdapterFontSize) sizes.getAdapter()).getSizeStart();
        sizes.performItemClick(sizes.getAdapter().getView(twenty, null, sizes), twenty, twenty);
        // a tap where the photo was
        tapAt(engine, toView(engine, photo.getLeft() + photo.getWidth() / 2, photo.getTop() + photo.getHeight() / 2));
        assertFalse(font.isShown());
        String markup = caption.getAbstraction(AreaHtml.class).getMarkup();
        assertTrue(markup, markup.contains("font-size:20.0pt"));

        // a size chosen there is the text's, too, when back leaves the editor from the text
        tapAt(engine, toView(engine, caption.getLeft() + caption.getWidth() / 2, caption.getTop() + caption.getHeight() / 2));
        int sixteen = 16 - ((AdapterFontSize) sizes.getAdapter()).getSizeStart();
        sizes.performItemClick(sizes.getAdapter().getView(sixteen, null, sizes), sixteen, sixteen);
        editor.dispatchBackButtonClick();
        markup = caption.getAbstraction(AreaHtml.class).getMarkup();
        assertTrue(markup, markup.contains("font-size:16.0pt"));
    }

    static View button(MenuBarImage menu, String label) {
        return find(menu, ViewIconTextFixedWidth.class, b -> b.getVisibility() == View.VISIBLE && StartTest.texts(b).contains(label));
    }

    /** The point of the view that shows the point of the document (an editor that shows its pages upright). */
    static float[] toView(CWPrjEngineCtrl<?> engine, float x, float y) {
        float[] origin = engine.viewToDocument(0, 0);
        float perPixel = engine.viewToDocument(1, 0)[0] - origin[0];
        return new float[]{(x - origin[0]) / perPixel, (y - origin[1]) / perPixel};
    }

    /** The colour of the view, drawn, at the point. */
    static int pixel(View v, float[] at) {
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        return drawn.getPixel(Math.round(at[0]), Math.round(at[1]));
    }

    /** A finger's tap on the point of the view. */
    static void tapAt(View v, float[] at) {
        int[] on = new int[2];
        v.getLocationInWindow(on);
        long down = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, on[0] + at[0], on[1] + at[1], 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, on[0] + at[0], on[1] + at[1], 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
