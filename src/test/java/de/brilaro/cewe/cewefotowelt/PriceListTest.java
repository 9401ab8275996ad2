/*
 * Drives the app's price list under Robolectric, against local order and content servers, the way
 * a user does with taps. Each test opens the price list from the side menu and builds the started
 * PricelistActivity itself. One test taps a category until its details show prices. Another steps
 * through every photo book format. A third goes back and checks that a newly chosen product does
 * not show the old one's articles. Two of the tests go back to the categories at the end, and the
 * helpers find rows by their shown title text.
 */
package de.brilaro.cewe.cewefotowelt;

import static de.brilaro.cewe.cewefotowelt.MenuTest.await;
import static de.brilaro.cewe.cewefotowelt.MenuTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPriceListEntry;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail.ViewPriceListDetails;
import de.brilaro.cewe.applib.core.ui.views.ViewContainerFragmentLike;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;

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
 * The price list from the side menu: its categories with their lowest prices, and a category's
 * details with the prices of its articles, also when it is chosen after going back from another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PriceListTest {

    /**
     * Shared by all tests of the class: started once before them and closed once after them.
     */
    private static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        // The servers' URLs go into system properties under the keys of XTCIServerData and
        // DataSourceOnlineAssets, before any test starts the app.
        sOrders = OrderServer.start(0);
        File served = new File("target/pricelist-content");
        // The served folder is made if it is not there yet, so the content server has a folder to
        // serve on a fresh build.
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
    public void aCategoryShowsItsArticlesWithPrices() throws Exception {
        ActivityCeweFotowelt start = MenuTest.openMenuAndChoose(R.string.nav_prices);
        // Robolectric records the intent of the started price list instead of launching it, so the
        // test takes that intent and builds the activity from it.
        Intent started = await(() -> shadowOf(start).getNextStartedActivity());
        assertNotNull("the price list was not started", started);
        PricelistActivity activity = Robolectric.buildActivity(PricelistActivity.class, started).setup().get();
        View root = activity.getWindow().getDecorView();
        String photos = activity.getString(R.string.fotos);
        // A category counts only if it shows, has some text with a digit as its price, and has a
        // text equal to the photos title, ignoring case.
        ViewPriceListEntry category = await(() -> find(root, ViewPriceListEntry.class, e -> e.isShown() && hasPrice(e)
                && find(e, TextView.class, t -> photos.equalsIgnoreCase(t.getText().toString())) != null));
        assertNotNull("the price list shows no photos with a price", category);
        ListView categories = (ListView) category.getParent();
        int position = categories.getPositionForView(category);
        // Position and id come from the list itself, as a real click on that row would give them.
        categories.performItemClick(category, position, categories.getItemIdAtPosition(position));
        // photos choose a product first, then its paper, then show the prices
        ViewPriceListDetails details = await(() -> {
            // Each poll taps a shown entry outside the categories list, so successive polls walk
            // through the product, then the paper, until the details show.
            ViewPriceListEntry choice = find(root, ViewPriceListEntry.class, e -> e.isShown() && e.getParent() != categories);
            if (choice != null) {
                ListView list = (ListView) choice.getParent();
                int at = list.getPositionForView(choice);
                list.performItemClick(choice, at, list.getItemIdAtPosition(at));
            }
            return find(root, ViewPriceListDetails.class, View::isShown);
        });
        assertNotNull("the category's details did not show", details);
        // the chosen print from the article data, with its price per copy from the order service
        assertNotNull("the details show no photo print", await(() -> find(details, TextView.class, t -> t.isShown() && t.getText().toString().startsWith("Photo print"))));
        // A price reads like "0.14 €", with two decimals after a point; "0,14 €" or "€0.14" would
        // not match.
        assertNotNull("the details show no price", await(() -> find(details, TextView.class, t -> t.isShown() && t.getText().toString().matches("\\d+\\.\\d\\d €"))));
        // Going back ends with a check of the price list's title.
        backToTheCategories(activity, root);
    }

    @Test
    public void everyPhotoBookFormatShowsItsPrices() throws Exception {
        ActivityCeweFotowelt start = MenuTest.openMenuAndChoose(R.string.nav_prices);
        Intent started = await(() -> shadowOf(start).getNextStartedActivity());
        PricelistActivity activity = Robolectric.buildActivity(PricelistActivity.class, started).setup().get();
        View root = activity.getWindow().getDecorView();
        String books = activity.getString(R.string.pl_product_photobook);
        // Unlike the photos category, the photo book row is not required to show a price.
        ViewPriceListEntry category = await(() -> find(root, ViewPriceListEntry.class, e -> e.isShown()
                && find(e, TextView.class, t -> books.equalsIgnoreCase(t.getText().toString())) != null));
        assertNotNull("the price list shows no photo books", category);
        ListView categories = (ListView) category.getParent();
        categories.performItemClick(category, categories.getPositionForView(category), 0);
        // The shown list of entries differs from the categories list only once the formats have
        // replaced it.
        ListView formats = await(() -> choices(root) != categories ? choices(root) : null);
        assertNotNull("the photo books show no formats", formats);
        // The count is taken once, without the footer rows, and each round taps the format at that
        // position.
        int count = formats.getCount() - formats.getFooterViewsCount();
        ViewPriceListDetails before = null;
        for (int i = 0; i < count; i++) {
            // The list is looked up again each round, because going back shows the formats anew.
            ListView list = await(() -> choices(root));
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            // The lambda needs a variable that does not change; waiting for details other than the
            // previous format's keeps the test from reading the old format's prices.
            ViewPriceListDetails seen = before;
            ViewPriceListDetails details = await(() -> find(root, ViewPriceListDetails.class, d -> d.isShown() && d != seen));
            assertNotNull("photo book format " + i + " shows no rows with prices", await(() -> find(details, TextView.class,
                    t -> t.isShown() && t.getText().toString().matches("\\d+\\.\\d\\d €"))));
            before = details;
            // Back from the format's details to the list of formats.
            activity.onBackPressed();
        }
        await(() -> choices(root));
        backToTheCategories(activity, root);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aProductChosenAfterGoingBackShowsItsOwnArticles() throws Exception {
        ActivityCeweFotowelt start = MenuTest.openMenuAndChoose(R.string.nav_prices);
        PricelistActivity activity = Robolectric.buildActivity(PricelistActivity.class, await(() -> shadowOf(start).getNextStartedActivity())).setup().get();
        View root = activity.getWindow().getDecorView();
        tapRow(root, activity.getString(R.string.fotos));
        tapRow(root, activity.getString(R.string.productgroup_premiumphoto));
        // Photos, then premium photos, then one print: three levels down to its details.
        tapRow(root, "Photo print 10 x 15 cm, premium matt");
        assertNotNull("the premium matt print's prices did not show", await(() -> find(root, ViewPriceListDetails.class, View::isShown)));
        activity.onBackPressed();
        // The supplier returns true once no details show and null before, so the second back
        // starts from the list of prints.
        await(() -> find(root, ViewPriceListDetails.class, View::isShown) == null ? true : null);
        activity.onBackPressed();
        String instant = activity.getString(R.string.st_tile_title_instantprint);
        tapRow(root, instant);
        ViewPriceListDetails details = await(() -> find(root, ViewPriceListDetails.class, View::isShown));
        assertNotNull("the instant prints' prices did not show", await(() -> find(details, TextView.class, t -> t.isShown() && t.getText().toString().matches("\\d+\\.\\d\\d €"))));
        // The bar's title names the product chosen last.
        assertEquals(instant, String.valueOf(activity.getSupportActionBar().getTitle()));
        // No shown text may mention premium matt, so the details belong to the instant prints and
        // not to the print chosen before; the message lists all texts on failure.
        assertFalse(StartTest.texts(details).toString(), StartTest.texts(details).stream().anyMatch(t -> t.contains("premium matt")));
    }

    /** A finger's tap on the row of the choices shown that has the title, once it shows. */
    private static void tapRow(View root, String title) throws InterruptedException {
        // The title is compared ignoring case, and only rows that show count.
        ViewPriceListEntry row = await(() -> find(root, ViewPriceListEntry.class, e -> e.isShown()
                && find(e, TextView.class, t -> title.equalsIgnoreCase(t.getText().toString())) != null));
        assertNotNull("no choice " + title, row);
        MenuTest.tap(row);
    }

    /** Back, step by step, until the list of categories shows, which has the price list's title. */
    private static void backToTheCategories(PricelistActivity activity, View root) throws InterruptedException {
        String photos = activity.getString(R.string.fotos);
        // At most four steps back; the loop stops early once the photos category shows.
        for (int step = 0; step < 4 && find(root, ViewPriceListEntry.class, e -> e.isShown()
                && find(e, TextView.class, t -> photos.equalsIgnoreCase(t.getText().toString())) != null) == null; step++) {
            ViewContainerFragmentLike steps = find(root, ViewContainerFragmentLike.class, v -> true);
            // The shown frame of the step container holds the current step as its first child.
            View shown = find(steps, FrameLayout.class, f -> f.getParent() == steps && f.isShown()).getChildAt(0);
            activity.onBackPressed();
            // the step before replaces the one shown
            await(() -> shown.getParent() == null ? true : null);
        }
        assertEquals(activity.getString(R.string.nav_prices), String.valueOf(activity.getSupportActionBar().getTitle()));
    }

    /** The list of choices shown, whose rows are price list entries. */
    private static ListView choices(View root) {
        // A list counts only if it shows and its first child is a price list entry; an empty list
        // never does.
        return find(root, ListView.class, l -> l.isShown() && l.getChildAt(0) instanceof ViewPriceListEntry);
    }

    private static boolean hasPrice(ViewPriceListEntry entry) {
        // Any shown text with a digit counts as a price.
        return find(entry, TextView.class, t -> t.isShown() && t.getText().toString().matches(".*\\d.*")) != null;
    }
}
