/*
 * Tests the cart after PosterOrderTest or PrintsOrderTest has filled it, under Robolectric with
 * PosterOrderTest's servers. Each test sets PosterTest.sRoot to its activity's decor view, and the
 * imported await and find, with MenuTest.tap, search from it. The tests change the entry's copies
 * and delete it, delete through the product options, empty the cart and leave the app by the back
 * key, and open the checkout from the total. The button helper looks only inside the first shown
 * cart entry, so a label elsewhere on screen cannot be tapped by mistake.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.PosterTest.await;
import static de.brilaro.cewe.cewefotowelt.PosterTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ViewProjectInCart;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ViewTotal;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cart's entry as a user changes it: the poster of PosterOrderTest in the cart, one copy more
 * and one less with the entry's buttons, then the entry deleted; the prints' cart, left by Add
 * products and reached again from the tool bar, emptied leads to a start screen with nothing under
 * it; the total's Checkout opens the checkout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // The servers are PosterOrderTest's own, started and stopped with it, since its test puts
        // the poster into the cart.
        PosterOrderTest.startServers();
    }

    @AfterClass
    public static void stopServers() {
        PosterOrderTest.stopServers();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void copiesChangeAndTheEntryIsDeleted() throws Exception {
        PosterOrderTest poster = new PosterOrderTest();
        poster.aPosterWithAPhotoOfTheCameraRollGoesIntoTheCart();
        UIController<?> controller = UIController.getInstance(poster.mActivity);
        // Must be set before button, which searches from sRoot.
        PosterTest.sRoot = poster.mActivity.getWindow().getDecorView();
        MenuTest.tap(button("+"));
        // the entry's copies and its price, and the cart's total
        await("two copies at twice the price", () -> StartTest.texts(controller.getCurrentUIS().getView()).stream()
                .filter(t -> t.matches(".*9[.,]98.*")).count() >= 2 ? true : null);
        // The cart's model must agree with the screen: two copies on its first order.
        assertEquals(2, AbsApplicationCewe.getMCart(poster.mActivity).getCartmanager().getCart().getOrders().get(0).getCount());
        // The minus button's label is the Unicode minus sign, not an ASCII hyphen, so the label is
        // written as its code point.
        MenuTest.tap(button("\u2212"));
        // Back to one copy, 9.98 must be gone from every text.
        await("one copy again", () -> StartTest.texts(controller.getCurrentUIS().getView()).stream()
                .noneMatch(t -> t.matches(".*9[.,]98.*")) ? true : null);

        MenuTest.tap(button(poster.mActivity.getString(R.string.editor_contextmenu_delete)));
        String yes = poster.mActivity.getString(R.string.libwdy_btn_yes);
        // The latest dialog is taken only once it is showing, so an earlier closed dialog cannot
        // be mistaken for the question.
        Dialog confirm = await("the question whether to delete", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        find(confirm.getWindow().getDecorView(), Button.class, b -> yes.contentEquals(b.getText())).performClick();
        // Ends once no shown cart entry remains in the current UIS's view; the model is then
        // checked for no orders at all.
        await("the cart without the entry", () -> find(controller.getCurrentUIS().getView(), ViewProjectInCart.class, View::isShown) == null ? true : null);
        assertEquals(0, AbsApplicationCewe.getMCart(poster.mActivity).getCartmanager().getCart().getOrders().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theEntrysProductOptionsTakeAFingersTap() throws Exception {
        PosterOrderTest poster = new PosterOrderTest();
        poster.aPosterWithAPhotoOfTheCameraRollGoesIntoTheCart();
        View root = PosterTest.sRoot = poster.mActivity.getWindow().getDecorView();
        // the entry's title opens its product options, whose Delete asks first
        MenuTest.tap(await("the entry's title", () -> find(root, ViewProjectInCart.class, View::isShown) == null ? null
                : find(find(root, ViewProjectInCart.class, View::isShown), TextView.class, t -> t.isShown() && !(t instanceof Button))));
        String delete = poster.mActivity.getString(R.string.editor_contextmenu_delete);
        // Null while no dialog shows, so the wait covers the product options opening after the
        // tap.
        MenuTest.tap(await("the product options' Delete", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? null
                : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, t -> t.isShown() && delete.contentEquals(t.getText()))));
        String yes = poster.mActivity.getString(R.string.libwdy_btn_yes);
        // The same search on the latest dialog, now the question opened by Delete, for its shown
        // Yes button.
        MenuTest.tap(await("the question whether to delete", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? null
                : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, b -> b.isShown() && yes.contentEquals(b.getText()))));
        await("the cart without the entry", () -> find(root, ViewProjectInCart.class, View::isShown) == null ? true : null);
        assertEquals(0, AbsApplicationCewe.getMCart(poster.mActivity).getCartmanager().getCart().getOrders().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theStartScreenAfterTheEmptiedCartClosesTheAppByTheBackKey() throws Exception {
        PrintsOrderTest prints = new PrintsOrderTest();
        // Red photos are written into DCIM/Camera, the camera roll that chooseAllOfTheCameraRoll
        // picks from.
        PrintsOrderTest.photos(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), Color.RED);
        prints.openGlossyPrints();
        prints.chooseAllOfTheCameraRoll();
        prints.printsToCart();
        View root = PosterTest.sRoot = prints.mActivity.getWindow().getDecorView();
        // Add products: the start screen over the cart; the tool bar's Shopping cart: the cart over both
        String add = prints.mActivity.getString(R.string.ec_basket_add_products);
        MenuTest.tap(await(add, () -> find(root, TextView.class, t -> t.isShown() && add.contentEquals(t.getText()))));
        MenuTest.tap(await("the tool bar's Shopping cart", () -> find(root, View.class, v -> v.isShown() && v.getId() == R.id.action_cart)));
        MenuTest.tap(button(prints.mActivity.getString(R.string.editor_contextmenu_delete)));
        // The two answers in the order asked: Yes to the deletion, then the answer that leads to
        // the start screen; each is awaited on the latest shown dialog.
        for (int answer : new int[]{R.string.libwdy_btn_yes, R.string.tostartscreen}) {
            String text = prints.mActivity.getString(answer);
            MenuTest.tap(await(text, () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? null
                    : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, b -> b.isShown() && text.contentEquals(b.getText()))));
        }
        await("the start screen", () -> find(root, ViewTileArticle.class, View::isShown));
        // Clears the record of dialogs so one from the cart cannot end the wait below as if the
        // back key had opened it.
        ShadowDialog.reset();
        // nothing under the start screen: the back key closes the app
        StartTest.backKey(root);
        // The wait ends on either outcome, the activity finishing or a dialog opening, so a
        // question shown instead of closing fails at once through the assertion below.
        await("the app closed", () -> prints.mActivity.isFinishing() || ShadowDialog.getLatestDialog() != null ? true : null);
        assertTrue("the app did not close", prints.mActivity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theTotalsCheckoutOpensTheCheckout() throws Exception {
        PosterOrderTest poster = new PosterOrderTest();
        poster.aPosterWithAPhotoOfTheCameraRollGoesIntoTheCart();
        View root = PosterTest.sRoot = poster.mActivity.getWindow().getDecorView();
        String checkout = poster.mActivity.getString(R.string.nav_checkout);
        // The Checkout button is searched only inside the shown total, so a button of the same
        // text elsewhere is not tapped.
        MenuTest.tap(await("the total's Checkout", () -> find(root, ViewTotal.class, View::isShown) == null ? null
                : find(find(root, ViewTotal.class, View::isShown), Button.class, b -> b.isShown() && checkout.contentEquals(b.getText()))));
        UIController<?> controller = UIController.getInstance(poster.mActivity);
        await("the checkout", () -> controller.getCurrentUIS() instanceof UIS_CheckoutExpress ? true : null);
    }

    /**
     * Yields null until a shown cart entry exists under sRoot and holds a shown button with
     * exactly this text; the await label names the button in a failure.
     */
    private static Button button(String text) throws InterruptedException {
        return await("the entry's button " + text, () -> find(PosterTest.sRoot, ViewProjectInCart.class, View::isShown) == null ? null
                : find(find(PosterTest.sRoot, ViewProjectInCart.class, View::isShown), Button.class, b -> b.isShown() && text.contentEquals(b.getText())));
    }
}
