/*
 * Builds a photo book against a local content server. A design style file is served from a
 * temporary folder, and the resource database is unpacked from the app's assets. A workspace then
 * creates and initialises the book, destroys it, and loads it again by its id. The reloaded
 * document is checked through BookEditor for the page count, empty pages, spine width and order of
 * backgrounds. Last, a page step written into the resources' article provider drives addPages and
 * removePages.
 */
package de.brilaro.cewe.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.skia.SkiaGraphics;

import contentserver.ContentServer;

import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * A photo book is made from its article's construction manual in a design style of the content
 * server, and opened again from its project file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CWProjectBookTest {

    /**
     * Each test gets fresh folders under this rule, and they are deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Style 125105 has one ruleset with an Arial title and two backgrounds, sand then sea, which
     * the pages receive in turn. The portrait orientation ties that ruleset to the A4-portrait
     * layouts.
     */
    private static final String STYLE = "<designstyle id=\"125105\" name=\"Travel\">"
            + "<ruleset name=\"default\"><text name=\"title\" font=\"Arial\" size=\"28\"/><background id=\"sand.jpg\"/><background id=\"sea.jpg\"/></ruleset>"
            + "<orientation type=\"PORTRAIT\" pages=\"any\" ruleset=\"default\" layouts=\"A4-portrait\"/>"
            + "</designstyle>";

    /**
     * Unpacks the resources.db entry of the app's bundled resources.zip into a temporary file for
     * the resource factory.
     */
    private File resourceDatabase() throws Exception {
        File db = tmp.newFile("resources.db");
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File("src/main/assets/resources.zip").toPath()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // Copying from the zip stream reads only to the end of the current entry, so just
                // the matching entry's bytes land in the file.
                if (e.getName().equals("resources.db")) {
                    Files.copy(zip, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return db;
    }

    @Test
    public void bookIsMadeInItsDesignStyleAndOpenedAgain() throws Exception {
        File served = tmp.newFolder("served");
        new File(served, "designstyles").mkdirs();
        // The served folder is laid out as designstyles/<id>.xml, so the DLC manager can fetch
        // style 125105 from the content server.
        Files.write(new File(served, "designstyles/125105.xml").toPath(), STYLE.getBytes(StandardCharsets.UTF_8));
        CWResourcesFactory resources = new CWResourcesFactory(resourceDatabase(), new TypedMap(), DataSourcePool.create());
        CWWorkspace ws = new CWWorkspace(tmp.newFolder("ws"), resources, DataSourcePool.create());
        try (ContentServer server = ContentServer.start(served, 0)) {
            DataSourcePool pool = DataSourcePool.create(new DataSourceOnlineAssets("onlineassets", server.getUrl()));
            // The DLC manager is bound to the pool's data source by its name "onlineassets", to
            // the resources' connection pool, and to its own download folder.
            resources.setDlcManager(new DLCManager(pool, "onlineassets", resources.getConnectionPool(), tmp.newFolder("dlc")));
            DesignStyleV2 style = resources.getDlcManager().getDesignStyle("125105");

            // the title goes on the spine in Arial, which the app imports at its start
            AndroidGraphics.getInstance().setTemporaryFolder(tmp.newFolder("fonts"));
            // A system DejaVu font is registered under the name Arial, so the style's Arial title
            // finds a typeface.
            try (InputStream font = new FileInputStream("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")) {
                SkiaGraphics.getInstance().getFontManager().importTypeface(font, "Arial",
                        new FontStyle(FontStyle.Weight.NORMAL_WEIGHT, FontStyle.Slant.UPRIGHT_SLANT));
            }

            // The book is created with normal status, and get() unwraps the created project.
            CWProjectBook book = ws.create(CWProjectBook.class, "Holiday", DTProjectStatus.ProjectStatus.Normal).get();
            // 20 pages are raised to the manual's minimum of 26: the cover and 14 double pages
            book.initEmpty(8581, "Holiday", "Our holiday", 20, style);
            String id = book.getId();
            // The book is destroyed before loading, so the document checked below is the one read
            // back through ws.load.
            book.destroy();

            CWProjectBook loaded = (CWProjectBook) ws.load(id).get();
            ProjectDocumentBook doc = loaded.getModel().get();
            assertEquals("125105", doc.getDesignStyle());
            // 15 groups are the cover plus 14 double pages, which is 28 sides.
            assertEquals(15, doc.getGroups().size());
            BookEditor editor = BookEditor.edit(resources, doc, loaded);
            assertEquals(26, editor.getSinglePages());
            // The first double page's left side and the last one's right side stay empty, so 28
            // sides minus those two make the 26 pages.
            assertTrue(editor.isLeftPageEmpty(GroupId.DoublePage0));
            assertFalse(editor.isRightPageEmpty(GroupId.DoublePage0));
            assertTrue(editor.isRightPageEmpty(GroupId.DoublePage13));
            // the spine grows with the pages: 60 + 0.9 per page, in tenths of a millimetre, and its
            // bleed plane reaches the cover's bleed of 150 beyond it on both sides
            assertEquals(60 + 0.9f * 26 + 2 * 150, doc.getPlane(GroupId.Cover, PlaneType.CoverSpineBleed).getWidth(), 0.01f);
            // the pages get the style's backgrounds in turn: cover, first page, then the next pages
            assertEquals(Id.create("cw", "backgrounds", "sand.jpg"), background(doc, editor.getLeftBackgroundAreaId(GroupId.Cover)));
            // Sand on the cover, sea on the first page (the right of DoublePage0), then sand again
            // on DoublePage1's left: the two backgrounds alternate.
            assertEquals(Id.create("cw", "backgrounds", "sea.jpg"), background(doc, editor.getRightBackgroundAreaId(GroupId.DoublePage0)));
            assertEquals(Id.create("cw", "backgrounds", "sand.jpg"), background(doc, editor.getLeftBackgroundAreaId(GroupId.DoublePage1)));
            // An empty side has no background area at all, not just an empty one.
            assertFalse(doc.hasArea(editor.getLeftBackgroundAreaId(GroupId.DoublePage0)));

            // a page step (4 pages of the article) goes in before the last double page, whose
            // left page stays the last, and comes out again; the manual's minimum of pages stays
            try (Connection con = resources.getConnectionPool().getConnection()) {
                ((ImplArticleProvider) resources.getArticleProvider()).update(con,
                        OrderingDetailsResponse.fromRawJSON("{\"content\":{\"articles\":[{\"id\":8581,\"pageStep\":4}]}}"));
            }
            // With a page step of 4, addPages adds two double pages, DoublePage14 and
            // DoublePage15, so 26 pages become 30.
            List<GroupId> added = editor.addPages();
            assertEquals(java.util.Arrays.asList(GroupId.DoublePage14, GroupId.DoublePage15), added);
            assertEquals(30, editor.getSinglePages());
            // DoublePage13 stays last, and the first added group sits at index 13 of the group
            // order, directly before it.
            assertEquals(GroupId.DoublePage13, editor.getLastDoublePage());
            assertEquals(added.get(0), editor.getGroupIDs().get(13));
            // The added double pages are filled on both sides, unlike DoublePage13, whose right
            // side stays empty.
            assertFalse(editor.isRightPageEmpty(added.get(added.size() - 1)));
            // The spine is recomputed for 30 pages: 60 + 0.9 × 30 + 300 = 387 tenths of a
            // millimetre.
            assertEquals(60 + 0.9f * editor.getSinglePages() + 2 * 150, doc.getPlane(GroupId.Cover, PlaneType.CoverSpineBleed).getWidth(), 0.01f);
            // removePages takes out the same two groups, and a second call removes none because 26
            // is the manual's minimum.
            assertEquals(added, editor.removePages());
            assertEquals(26, editor.getSinglePages());
            assertTrue(editor.removePages().isEmpty());
            loaded.destroy();
        }
    }

    /**
     * Reads the background id from the area's production background abstraction.
     */
    private static Id background(ProjectDocumentBook doc, String areaId) {
        return doc.getArea(areaId).getAbstraction(AreaProductionBackground.class).getBackground();
    }
}
