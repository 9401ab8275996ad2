/*
 * Walks one event box project through the workspace's whole life cycle on a temporary base folder.
 * It is created with a model carrying article 7996, saved and destroyed, then loaded by id, and
 * its kind, model and name are checked. The workspace index is read for the project's entry and
 * its articles. A copy must get a new id, and an exported archive must import as exactly one
 * project with the same model. After remove, the id is neither present nor loadable.
 */
package de.brilaro.cewe.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.event_box.CWProjectEventBox;
import de.brilaro.cewe.event_box.ProjectDocumentEventBox;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Projects of the app's workspace: made, saved, opened again as their kind, listed in the project
 * index with their articles, copied, archived and imported, removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CWWorkspaceTest {

    @Test
    public void projectIsSavedOpenedIndexedCopiedArchivedAndRemoved() throws Exception {
        File base = Files.createTempDirectory("cwws").toFile();
        CWWorkspace ws = new CWWorkspace(base, null, DataSourcePool.create());

        CWProjectEventBox box = ws.create(CWProjectEventBox.class, "Box", DTProjectStatus.ProjectStatus.Normal).get();
        ProjectDocumentEventBox doc = new ProjectDocumentEventBox();
        doc.setArticleId("7996");
        box.setModel(doc);
        assertTrue(box.save(CWProject.SafeKind.User).isOk());
        String id = box.getId();
        // Destroying the first object means the next load has to rebuild the project from what
        // save wrote.
        box.destroy();

        CWProject<?> loaded = ws.load(id).get();
        assertTrue(loaded instanceof CWProjectEventBox);
        assertEquals("7996", ((ProjectDocumentEventBox) loaded.getModel().get()).getArticleId());
        assertEquals("Box", loaded.getDisplayName());
        loaded.destroy();

        DataSource index = ws.getIndex().get();
        // Index entries are addressed by the project id under the index source's own id.
        DTO entry = DS.get(index, Id.create(index.getId(), id)).get();
        // The entry's articles come from the saved model, so the first one is 7996.
        DTArticles.CWArticles articles = entry.get(DTArticles.class, null);
        assertEquals("7996", articles.getArticles().get(0).getId());

        CWProject<?> copy = ws.createCopy(id).get();
        assertNotEquals(id, copy.getId());
        assertEquals("Box", copy.getDisplayName());
        copy.destroy();

        File archive = new File(base, "box.rcwx");
        assertTrue(ws.exportRCWX(id, archive).isOk());
        // importArchive returns the ids of the projects it made; an archive of one project gives
        // exactly one.
        List<String> imported = ws.importArchive(archive);
        assertEquals(1, imported.size());
        CWProject<?> again = ws.load(imported.get(0)).get();
        assertEquals("7996", ((ProjectDocumentEventBox) again.getModel().get()).getArticleId());
        again.destroy();

        // Only the original id is removed here; the copy and the imported project made above are
        // left in place.
        assertTrue(ws.remove(id).isOk());
        assertFalse(ws.has(id).get());
        assertTrue(ws.load(id).hasErr());
    }
}
