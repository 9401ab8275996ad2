/*
 * Covers the postcard flow from the development screen. The first test builds a postcard with a
 * camera-roll photo and an address, sends it through the editor's check into the cart, and opens a
 * copy for a second recipient. The second test leaves the address form with back while its address
 * is being checked and expects the card's address to stay a placeholder. Both tests reach the
 * address form the same way: open the address side, tap the address area with tapArea, click the
 * menu bar's edit entry, then find the form in the latest dialog. The form's fields are found by
 * their hint text, not by id.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;
import de.brilaro.cewe.applib.postcard.ui.task.editor.menubars.ViewAddressPostcard;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import xtci.OrderServer;

/**
 * A postcard from the start: the development screen's postcard button opens the new postcard in
 * its editor; a camera-roll photo goes on its image side, the address area's form on its address
 * side refuses an address without its street and takes a full one, which the card then shows; the
 * postcard passes its check into the cart, where its recipient action opens a copy with the
 * address form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PosterTest.DevelopmentApp.class, qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostcardTest {

    private static OrderServer sOrders;
    private static ContentServer sContent;

    /**
     * Starts both servers on free ports and publishes their URLs as system properties before the
     * first activity is built.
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
    public void aPostcardGetsAPhotoAndARecipientAndFromTheCartAnotherRecipient() throws Exception {
        // The camera-roll photo is created before the activity starts, so choosePhoto can find it
        // in the picker.
        PosterOrderTest.cameraRollPhoto();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        // The controller reports which screen is current, and the waits below poll it to see the
        // editor and then the cart.
        UIController<?> controller = UIController.getInstance(activity);
        // The development screen's button labelled "New Postcard FPC52" creates the postcard.
        await("the development screen's postcard button", () -> find(root, Button.class, b -> b.isShown() && "New Postcard FPC52".contentEquals(b.getText()))).performClick();
        UIS_EditorPostcard<?> editor = await("the postcard's editor", () -> controller.getCurrentUIS() instanceof UIS_EditorPostcard ? (UIS_EditorPostcard<?>) controller.getCurrentUIS() : null);

        PosterOrderTest.choosePhoto(activity, root);
        PosterTest.sRoot = root;
        // Waits until an image area in the user subgroup of the image side holds a photo.
        await("the photo on the image side", () -> editor.getProjectData().getGroup(GroupId.ImageSide).getSubGroup(SubGroupId.USER()).getSortedAreas().stream()
                .filter(a -> a.hasAbstraction(AreaImage.class) && !a.getAbstraction(AreaImage.class).isEmpty()).findFirst().orElse(null));

        // the page strip's second entry shows the address side; a tap on the address area shows its menu bar
        await("the address side's entry", () -> find(root, TextView.class, v -> v.isShown() && v.hasOnClickListeners() && "2".contentEquals(v.getText()))).performClick();
        // Waits until the page strip's "2" entry has switched the page view to the address side.
        CWPrjEngineCtrl<?> page = await("the address side", () -> find(root, CWPrjEngineCtrl.class, e -> e.isShown() && e.getCurrentPrjGrpId() == GroupId.AddressSide));
        tapArea(page, CWProjectPostcard.ADDRESS_AREA_ID);
        String edit = activity.getString(R.string.dlg_edit_address);
        ((View) await("the address area's menu bar", () -> find(root, TextView.class, v -> v.isShown() && edit.contentEquals(v.getText()))).getParent()).performClick();
        ViewAddressPostcard form = awaitAddressForm();

        // without its street the address is refused; with it, it is checked and written on the card
        type(form, R.string.address_field_firstname, "Erika");
        type(form, R.string.address_field_lastname, "Mustermann");
        type(form, R.string.address_field_zip, "26122");
        type(form, R.string.address_field_city, "Oldenburg");
        String use = activity.getString(R.string.libcewe1_formtrustme_use_address);
        // The button lives in the dialog's window, outside the form view, so it is searched from
        // the form's root view.
        Button useAddress = find(form.getRootView(), Button.class, b -> use.contentEquals(b.getText()));
        useAddress.performClick();
        // Running the main looper's queued work lets the click's effects happen before the
        // asserts.
        ShadowLooper.idleMainLooper();
        assertTrue("the form took an address without its street", form.isShown());
        // The refusal must show as an error on the street field.
        assertNotNull("the street is not marked", field(form, R.string.address_field_street).getError());
        type(form, R.string.address_field_street, "Lange Straße");
        type(form, R.string.address_field_houseNumber, "1");
        useAddress.performClick();
        // get throws if the address side has no area with the postcard's address area id.
        Area address = page.getDocument().getGroup(GroupId.AddressSide).getSubGroup(SubGroupId.USER()).getSortedAreas().stream()
                .filter(a -> CWProjectPostcard.ADDRESS_AREA_ID.equals(a.getId())).findFirst().get();
        // Waits while the area still holds its placeholder address.
        await("the address on the card", () -> address.getAbstraction(AreaHtmlWithAddress.class).isPlaceholderAddress() ? null : address);
        assertEquals("Oldenburg", address.getAbstraction(AreaHtmlWithAddress.class).getAddress().getCity());
        String written = HtmlTextEditorPPM.editHTML(address.getAbstraction(AreaHtml.class)).getText();
        // The card's text must begin with three lines: first and last name, street with house
        // number, and postcode with city. startsWith lets more text follow.
        assertTrue(written, written.startsWith("Erika Mustermann\nLange Straße 1\n26122 Oldenburg\n"));

        // the check passes the postcard into the cart, at its price
        String next = activity.getString(R.string.button_next);
        await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        PosterTest.awaitCart(controller);
        // The check put exactly one order into the cart.
        assertEquals(1, AbsApplicationCewe.getMCart(activity).getCartmanager().getCart().getOrders().size());
        // The regex accepts 1.49 or 1,49 anywhere within any text of the cart's view.
        await("the postcard's price in the cart", () -> StartTest.texts(controller.getCurrentUIS().getView()).stream()
                .filter(t -> t.matches(".*1[.,]49.*")).findFirst().orElse(null));

        // another recipient: a copy of the postcard opens with the address form
        String recipient = activity.getString(R.string.cart_add_recipient);
        PosterTest.sRoot = root;
        // The recipient action is found in the cart's view by its label.
        MenuTest.tap(await("the cart's recipient action", () -> find(root, Button.class, b -> b.isShown() && recipient.contentEquals(b.getText()))));
        UIS_EditorPostcard<?> copy = await("the copy's editor", () -> controller.getCurrentUIS() instanceof UIS_EditorPostcard ? (UIS_EditorPostcard<?>) controller.getCurrentUIS() : null);
        // Different project ids show that the second editor holds a new project, not the first one
        // reopened.
        assertNotEquals(editor.getProject().getId(), copy.getProject().getId());
        assertNotNull(awaitAddressForm());
    }

    /** The user leaves the address form with the back key while its address is checked: the check's answer comes to nothing. */
    @Test
    public void theAddressFormLeftWhileItsAddressIsChecked() throws Exception {
        // No camera-roll photo is needed here: only the address side is used.
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        View root = activity.getWindow().getDecorView();
        PosterTest.sRoot = root;
        await("the development screen's postcard button", () -> find(root, Button.class, b -> b.isShown() && "New Postcard FPC52".contentEquals(b.getText()))).performClick();
        await("the address side's entry", () -> find(root, TextView.class, v -> v.isShown() && v.hasOnClickListeners() && "2".contentEquals(v.getText()))).performClick();
        CWPrjEngineCtrl<?> page = await("the address side", () -> find(root, CWPrjEngineCtrl.class, e -> e.isShown() && e.getCurrentPrjGrpId() == GroupId.AddressSide));
        tapArea(page, CWProjectPostcard.ADDRESS_AREA_ID);
        String edit = activity.getString(R.string.dlg_edit_address);
        ((View) await("the address area's menu bar", () -> find(root, TextView.class, v -> v.isShown() && edit.contentEquals(v.getText()))).getParent()).performClick();
        ViewAddressPostcard form = awaitAddressForm();
        // The form's dialog is held here so that back is pressed on that dialog even if another
        // dialog opens after the click.
        Dialog shown = ShadowDialog.getLatestDialog();
        type(form, R.string.address_field_firstname, "Erika");
        type(form, R.string.address_field_lastname, "Mustermann");
        type(form, R.string.address_field_street, "Lange Straße");
        type(form, R.string.address_field_houseNumber, "1");
        type(form, R.string.address_field_zip, "26122");
        type(form, R.string.address_field_city, "Oldenburg");
        String use = activity.getString(R.string.libcewe1_formtrustme_use_address);
        // All fields are filled, so this click starts the check that the next line's back press
        // leaves behind.
        find(form.getRootView(), Button.class, b -> use.contentEquals(b.getText())).performClick();
        shown.onBackPressed();
        // 40 rounds of 50 ms advance both the main looper's clock and real time by about two
        // seconds. This gives the check time to answer and its posted result time to run.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        Area address = page.getDocument().getGroup(GroupId.AddressSide).getSubGroup(SubGroupId.USER()).getSortedAreas().stream()
                .filter(a -> CWProjectPostcard.ADDRESS_AREA_ID.equals(a.getId())).findFirst().get();
        // After the form was left, the area must still hold its placeholder address.
        assertTrue("the address left is on the card", address.getAbstraction(AreaHtmlWithAddress.class).isPlaceholderAddress());
    }

    private static ViewAddressPostcard awaitAddressForm() throws InterruptedException {
        return await("the address form", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The form is found only in the latest dialog while it is showing; null keeps the wait
            // going.
            return dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), ViewAddressPostcard.class, View::isShown) : null;
        });
    }

    private static void type(ViewAddressPostcard form, int label, String text) {
        // Sets the field's text directly, without typing key events.
        field(form, label).getEditText().setText(text);
    }

    private static TextInputWithHint field(ViewAddressPostcard form, int label) {
        String hint = form.getContext().getString(label);
        // Matches the first field whose hint begins with the label, so a hint that starts with the
        // label and goes on still matches.
        TextInputWithHint field = find(form, TextInputWithHint.class, f -> f.getHint() != null && f.getHint().toString().startsWith(hint));
        // Fails with the hint's text when no field matches.
        assertNotNull("no field " + hint, field);
        return field;
    }

    /** A finger's tap on the area of the page shown. */
    private static void tapArea(CWPrjEngineCtrl<?> page, String areaId) {
        // Scans the page on a 10-pixel grid, row by row from the top left, and taps the first grid
        // point that lies in the area. An area that no grid point falls in is missed.
        for (int y = 0; y < page.getHeight(); y += 10) {
            for (int x = 0; x < page.getWidth(); x += 10) {
                Area a = page.findArea(x, y);
                if (a != null && areaId.equals(a.getId())) {
                    long down = SystemClock.uptimeMillis();
                    // Sends a down event and, 50 ms later, an up event at the same point, then
                    // runs the main looper so the tap's handling finishes before the method
                    // returns.
                    page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                    page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        // If no grid point hits the area, the test fails here.
        throw new AssertionError("no area " + areaId + " on the page shown");
    }
}
