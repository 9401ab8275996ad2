package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.menubars.MenuBarImage;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.OrderSuccessActivity;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPoster;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.wdg.android.SepiaACV;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

/**
 * A poster's photo whose area names an effect, from the start: the photo's menu offers its
 * effects; sepia, auto enhancement and the film strip show in the editor in their colours, and
 * the ordered poster's photo file has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class, shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEffectsTest {

    /** A dark grey: sepia tints it brown, auto enhancement lightens it. */
    private static final int GREY = 0xFF505050;

    @BeforeClass
    public static void startServers() throws Exception {
        PosterOrderTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PosterOrderTest.stopServers();
    }

    @Test
    public void aPostersPhotoShowsItsEffectsInTheEditorAndTheOrder() throws Exception {
        PosterOrderTest.cameraRollPhoto(GREY);
        PosterOrderTest poster = new PosterOrderTest();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = poster.mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        UIController<?> controller = UIController.getInstance(activity);
        PosterOrderTest.openPosterEditor(activity, root);
        PosterOrderTest.choosePhoto(activity, root);
        PosterTest.sRoot = root;
        UIS_EditorPoster editor = (UIS_EditorPoster) controller.getCurrentUIS();
        Area area = await("the photo on the poster", () -> editor.getProjectData().getGroup(GroupId.Cover).getSubGroup(SubGroupId.USER()).getSortedAreas().stream()
                .filter(a -> a.hasAbstraction(AreaImage.class) && !a.getAbstraction(AreaImage.class).isEmpty()).findFirst().orElse(null));
        // the photo's area names sepia, as an area of a design may
        area.getAbstraction(AreaImage.class).setImageEffects(List.of(SepiaACV.ID));
        CWPrjEngineCtrl<?> engine = find(root, CWPrjEngineCtrl.class, View::isShown);
        float[] middle = {engine.getWidth() / 2f, engine.getHeight() / 2f};
        PhotoAreaMenuTest.tapAt(engine, middle);
        MenuBarImage menu = await("the photo's menu", () -> find(root, MenuBarImage.class, View::isShown));

        // sepia, ticked already: brown, red over green over blue
        chooseEffects(menu);
        int sepia = await("the sepia photo", () -> {
            int c = PhotoAreaMenuTest.pixel(engine, middle);
            return Color.red(c) > Color.green(c) + 10 && Color.green(c) > Color.blue(c) + 10 ? c : null;
        });
        // auto enhancement alone: a lighter grey
        chooseEffects(menu, "Sepia", "Auto enhance");
        await("the enhanced photo", () -> {
            int c = PhotoAreaMenuTest.pixel(engine, middle);
            return Color.red(c) > 0x5a && Math.abs(Color.red(c) - Color.blue(c)) < 6 ? c : null;
        });
        // and sepia and the film strip with it: black strips at the photo's top and bottom
        chooseEffects(menu, "Sepia", "Film strip");
        await("the film strip", () -> blackAcross(engine) ? true : null);
        assertEquals(List.of("filmstrip", SepiaACV.ID, "PerfectlyClearPro"), area.getAbstraction(AreaImage.class).getImageEffects());

        String next = activity.getString(R.string.button_next);
        await("the editor's next action", () -> find(root, android.widget.TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        PosterTest.awaitCart(controller);
        CheckoutTest checkout = new CheckoutTest();
        checkout.mPrints = new PrintsOrderTest();
        checkout.mPrints.mActivity = activity;
        OrderSuccessActivity success = checkout.checkOut();
        XTCIFulfillmentProcessor.PurchaseResult result = (XTCIFulfillmentProcessor.PurchaseResult) success.getIntent().getSerializableExtra("extra_purchase_result");
        Map<String, byte[]> files = PosterOrderTest.sOrders.getOrderFiles(result.getPurchases().get(0).getOrderId());
        String orderFile = files.keySet().stream().filter(n -> n.endsWith("/" + TxTDocument.ORDER_FILE_NAME)).findFirst().get();
        String dir = orderFile.substring(0, orderFile.length() - TxTDocument.ORDER_FILE_NAME.length());
        Element order = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(files.get(orderFile))).getDocumentElement();
        Element photo = (Element) order.getElementsByTagName("image").item(0);
        byte[] data = files.get(dir + photo.getAttribute("file"));
        assertNotNull("not uploaded: " + photo.getAttribute("file"), data);
        BufferedImage ordered = ImageIO.read(new ByteArrayInputStream(data));
        int centre = ordered.getRGB(ordered.getWidth() / 2, ordered.getHeight() / 2);
        assertTrue(Integer.toHexString(centre), (centre >> 16 & 0xff) > (centre >> 8 & 0xff) + 10 && (centre >> 8 & 0xff) > (centre & 0xff) + 10);
        int top = ordered.getRGB(ordered.getWidth() / 2, 2);
        assertTrue(Integer.toHexString(top), (top >> 16 & 0xff) < 30 && (top >> 8 & 0xff) < 30 && (top & 0xff) < 30);
        System.out.println("ORDER " + ordered.getWidth() + "x" + ordered.getHeight() + " centre " + Integer.toHexString(centre) + " sepia " + Integer.toHexString(sepia));
    }

    /** Opens the photo's effects, ticks or unticks each of the labels, and takes them. */
    private static void chooseEffects(MenuBarImage menu, String... toggled) throws Exception {
        PhotoAreaMenuTest.button(menu, "Effects").performClick();
        AlertDialog dialog = await("the effects", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        ListView list = dialog.getListView();
        for (String label : toggled) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Whether the middle row or column of the drawn view crosses black. */
    private static boolean blackAcross(View v) {
        Bitmap drawn = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(drawn));
        for (int i = 0; i < Math.max(v.getWidth(), v.getHeight()); i++) {
            for (int c : new int[]{i < v.getWidth() ? drawn.getPixel(i, v.getHeight() / 2) : 0, i < v.getHeight() ? drawn.getPixel(v.getWidth() / 2, i) : 0}) {
                if (Color.alpha(c) == 255 && Color.red(c) < 20 && Color.green(c) < 20 && Color.blue(c) < 20) {
                    return true;
                }
            }
        }
        return false;
    }
}
