/*
 * Drives a greeting card through the app under Robolectric against a local order server and a
 * content server. The content server serves one occasion and one design, written to disk before
 * the class runs. The class setup points the app at both servers through system properties. The
 * editor test walks the UI by polling the view tree with await and find: the greeting cards tab, a
 * format, an occasion, the design, Next. It checks the editor's front page and its drawn colour,
 * puts a camera roll photo on the card and the card in the cart. The second test builds a file
 * list and its grid directly, with latches forcing a load to end while the grid's adapter counts.
 */
package de.brilaro.cewe.cewefotowelt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.brilaro.android.core.ui.mvw.widgets.MVW_AbsScrollList;
import de.brilaro.android.filelist.FileList;
import de.brilaro.android.filelistview.ViewFileListBuilder;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.dlc.DLCManagerFactory;
import de.brilaro.cewe.applib.core.sources.SourceOnlineAssets;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.card.ProjectDocumentCard;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorCard;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.SelectionStateCards;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.shoppingcart.Order;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;
import std.datasource.abstractions.dao.Id;
import xtci.OrderServer;

/**
 * Making a greeting card: the start screen's card page, a card format, an occasion of the content
 * server, one of its designs, the card's editor, a photo of the camera roll on the card, and the cart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTest {

    /**
     * Package visible and not final: CardCheckoutTest closes this server and starts a new one in
     * its place before each of its tests, so code that uses it must read the field at the time of
     * use.
     */
    static OrderServer sOrders;
    private static ContentServer sContent;

    @BeforeClass
    public static void startServers() throws Exception {
        sOrders = OrderServer.start(0);
        // A fixed directory under target; each run writes its files again, and Files.write
        // replaces any left from an earlier run.
        File served = new File("target/cards-content");
        // the content server's occasion of the card articles (type 1) and its one design
        write(new File(served, "categories/1"), "[{\"id\": \"birthday\", \"name\": \"Birthday\", \"priceClasses\": [1]}]");
        // The design's one page names front.svg, so the SVG is written into the same design
        // directory below.
        write(new File(served, "designs/4711/design.xml"), "<design id=\"4711\" name=\"Balloons\"><page index=\"0\" svg=\"front.svg\"/></design>");
        // A single red rectangle fills the whole 105 by 148 page, so any point of the drawn front,
        // its middle included, should show 0xe03030, which the editor test reads back as
        // 0xffe03030 once alpha is added.
        write(new File(served, "designs/4711/front.svg"), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"105\" height=\"148\"><rect width=\"105\" height=\"148\" fill=\"#e03030\"/></svg>");
        // its preview, a PNG under the design's id
        File preview = new File(served, "birthday/1/4711");
        // The path's directories are made first so ImageIO can create the file inside them.
        preview.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(105, 148, BufferedImage.TYPE_INT_RGB);
        // Only the top left pixel is set; the rest of the preview stays black, which is enough for
        // a PNG to exist under the design's id.
        image.setRGB(0, 0, 0xe03030);
        ImageIO.write(image, "png", preview);
        sContent = ContentServer.start(served, 0);
        // System properties are global to the JVM, so a class that sets these again later, such as
        // CardCheckoutTest or CheckoutTest, replaces these addresses for every test that follows.
        System.setProperty(XTCIServerData.PROPERTY_URL, sOrders.getUrl());
        System.setProperty(DataSourceOnlineAssets.URL_PROPERTY, sContent.getUrl());
    }

    /**
     * Makes the parent directories, then writes the text as UTF-8, truncating an existing file.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServers() {
        sOrders.close();
        sContent.close();
    }

    /**
     * Set by the editor test and left open afterwards, so a caller that runs that test, such as
     * CardCheckoutTest, can go on in the same activity.
     */
    ActivityCeweFotowelt mActivity;

    @Test
    public void aDesignOfAnOccasionOpensTheCardInItsEditor() throws Exception {
        // the source manager (static) outlives the app of an earlier test: its content server
        // source is made anew for this test's server, as in a new process
        DataSourceOnlineAssets assets = new DataSourceOnlineAssets(DLCManagerFactory.CONTENT_SOURCE_ID, sContent.getUrl());
        // The new data source is registered by its id and also wrapped as a source of the source
        // manager; both steps come before the activity is built, so the app's first content
        // request goes to this class's server.
        SM.getDSP().add(assets);
        SM.get().addSource(new SourceOnlineAssets(assets));
        // A main and launcher intent starts the activity the way the home screen does.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The camera roll photo is put in place before the activity starts, so the later photo
        // chooser has one to offer.
        PosterOrderTest.cameraRollPhoto();
        // setup drives the activity through create, start and resume until it is visible, so its
        // window and decor view exist for the searches below.
        ActivityCeweFotowelt activity = mActivity = Robolectric.buildActivity(ActivityCeweFotowelt.class, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        String cards = activity.getString(R.string.pl_product_greetingcards);

        // contentEquals compares with any CharSequence, so a styled tab label still matches the
        // plain string; hasOnClickListeners skips plain labels with the same text.
        View tab = await(() -> find(root, View.class, v -> v instanceof TextView && v.hasOnClickListeners() && cards.contentEquals(((TextView) v).getText())));
        assertNotNull("no greeting cards tab on the start screen", tab);
        tab.performClick();

        // A card format tile carries a format but no category yet; the occasion tiles of the next
        // step carry a category, which is how the two steps are told apart.
        View format = await(() -> find(root, AbsViewSelStateTile.class, t -> t.isShown() && t.getState() instanceof SelectionStateCards
                && ((SelectionStateCards) t.getState()).getFormat() != null && ((SelectionStateCards) t.getState()).getCategory() == null));
        assertNotNull("no card format on the card page", format);
        format.performClick();

        View occasion = await(() -> find(root, AbsViewSelStateTile.class, t -> t.isShown() && t.getState() instanceof SelectionStateCards
                && ((SelectionStateCards) t.getState()).getCategory() != null));
        assertNotNull("no occasion of the card format", occasion);
        occasion.performClick();

        // The first shown clickable ViewImage2 in depth-first order is taken; with one design
        // served, that is its tile.
        View design = await(() -> find(root, ViewImage2.class, v -> v.isShown() && v.hasOnClickListeners()));
        assertNotNull("no design of the occasion", design);
        design.performClick();
        String next = activity.getString(R.string.button_next);
        View button = await(() -> find(root, Button.class, b -> b.isShown() && next.contentEquals(b.getText())));
        assertNotNull("no next button under the chosen design", button);
        button.performClick();

        UIController<?> controller = UIController.getInstance(activity);
        // The lambda yields null until the current UIS is an editor, so await keeps idling the
        // main looper until the editor opens or the time runs out.
        assertNotNull("the card's editor did not open", await(() -> controller.getCurrentUIS() instanceof UIS_Editor ? controller.getCurrentUIS() : null));
        // A width above zero means the page view has been laid out, and a group id means a page of
        // the project is on it.
        CWPrjEngineCtrl<?> page = await(() -> find(root, CWPrjEngineCtrl.class, e -> e.isShown() && e.getWidth() > 0 && e.getCurrentPrjGrpId() != null));
        assertNotNull("the editor shows no page of the card", page);
        assertEquals(GroupId.Exterior_Front0, page.getCurrentPrjGrpId());
        // Design 0 must be 4711, the only design in the served design.xml.
        assertEquals("the card's design", "4711", ((ProjectDocumentCard) page.getDocument()).getDesign(0));

        // the page is drawn in the background: the design's red shows in its middle
        int[] middle = new int[2];
        // getLocationInWindow gives the page's top left corner; adding half its size gives its
        // middle, for example a page at (0, 200) of 1080 by 1400 is sampled at (540, 900).
        page.getLocationInWindow(middle);
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        int color = 0;
        long end = System.currentTimeMillis() + 30_000;
        // Up to 30 seconds: each round draws the whole window into the bitmap, samples the middle
        // pixel, sleeps 50 ms and idles the main looper so drawing work posted from the background
        // reaches the view.
        while (color != 0xffe03030 && System.currentTimeMillis() < end) {
            root.draw(new Canvas(shown));
            color = shown.getPixel(middle[0] + page.getWidth() / 2, middle[1] + page.getHeight() / 2);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Both sides go through toHexString so a failure reads as, for example, ffe03030 against
        // ff000000 rather than two negative ints.
        assertEquals("the colour in the middle of the card's front", Integer.toHexString(0xffe03030), Integer.toHexString(color));

        // a photo of the camera roll from the editor's photos tool onto the card, then the card into the cart
        PosterTest.sRoot = root;
        PosterOrderTest.choosePhoto(activity, root);
        // Set again after choosePhoto so PosterTest's awaits below search this activity's root.
        PosterTest.sRoot = root;
        UIS_EditorCard editor = (UIS_EditorCard) controller.getCurrentUIS();
        // Yields the first image area of the front's user subgroup that holds an image, or null
        // while none does, so the wait ends once the photo is on the card.
        PosterTest.await("the photo on the card", () -> editor.getProjectData().getGroup(GroupId.Exterior_Front0).getSubGroup(SubGroupId.USER()).getSortedAreas().stream()
                .filter(a -> a.hasAbstraction(AreaImage.class) && !a.getAbstraction(AreaImage.class).isEmpty()).findFirst().orElse(null));
        PosterTest.await("the editor's next action", () -> find(root, TextView.class, v -> v.isShown() && next.contentEquals(v.getText()))).performClick();
        PosterTest.awaitCart(controller);
        List<Order> inCart = AbsApplicationCewe.getMCart(activity).getCartmanager().getCart().getOrders();
        // Exactly one order, the card; the photo is part of it, not a separate entry.
        assertEquals(1, inCart.size());
        // The pattern accepts a dot or a comma before the cents, so both 1.99 and 1,99 match
        // whatever the locale's number format.
        PosterTest.await("the card's price in the cart", () -> StartTest.texts(controller.getCurrentUIS().getView()).stream()
                .filter(t -> t.matches(".*1[.,]99.*")).findFirst().orElse(null));
    }

    /**
     * The design chooser starts loading its designs before it makes the grid's adapter: a load that
     * ends while the adapter counts the entries ready so far still shows in the grid.
     */
    @Test
    public void aLoadEndingWhileTheGridIsMadeShowsItsDesign() throws Exception {
        // counted opens at the adapter's first readiness check; reported opens when the list tells
        // its listeners it changed; together they fix the order check, then load end, then return.
        CountDownLatch counted = new CountDownLatch(1);
        CountDownLatch reported = new CountDownLatch(1);
        // the design is read (and its load ends) only once the adapter has found it not ready yet
        List<Id> ids = new AbstractList<Id>() {
            public Id get(int i) {
                try {
                    counted.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return Id.create("designs", "4711");
            }

            public int size() {
                return 1;
            }
        };
        FileList designs = new FileList() {
            @Override
            public boolean isEntryReady(int position) {
                // The readiness is read before the load is released, so the first call returns
                // false although the entry becomes ready right after.
                boolean ready = super.isEntryReady(position);
                // the adapter's count found the design not ready: the load ends now and reports
                // (a list that reports under the adapter's lock waits the second out)
                try {
                    // Only the first call finds the count at 1; it releases the load and waits for
                    // the report, while later calls pass straight through with the current
                    // readiness.
                    if (counted.getCount() == 1) {
                        counted.countDown();
                        reported.await(1, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return ready;
            }

            @Override
            protected void dispatchOnListChanged() {
                super.dispatchOnListChanged();
                // Counted down after super has dispatched, so listeners, the adapter among them,
                // have been told of the change before the waiting check returns.
                reported.countDown();
            }
        };
        // as ViewDesignChooser.buildViews: the load starts, then the grid is made
        designs.setFiles(ids);
        ViewFileListBuilder<?> builder = new ViewFileListBuilder<>(RuntimeEnvironment.getApplication(), designs);
        builder.setViewTypeGridVert();
        MVW_AbsScrollList grid = (MVW_AbsScrollList) builder.build().getView();
        // The adapter must end up counting the one entry even though it first found it not ready.
        assertNotNull("the grid shows no design", await(() -> grid.getAdapter().getCount() == 1 ? grid : null));
    }

    /** Idles the main looper until the supplier gives something, at most a minute. */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        // Each round idles the main looper before asking the supplier, so work posted to it runs
        // first; after the deadline null is returned and the caller's assertNotNull gives the
        // message.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T t = found.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Depth-first and pre-order: a view is tested before its children, and the first match wins,
     * so when a parent and a child both match, the parent is returned; null when nothing in the
     * tree matches.
     */
    private static <T> T find(View v, Class<T> type, Predicate<T> test) {
        if (type.isInstance(v) && test.test(type.cast(v))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
