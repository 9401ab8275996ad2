/*
 * Covers a prints project from creation to reload. A project is made in a temporary workspace with
 * two photos and a default article, and a first history version is pushed. Then one photo is added
 * with the stored default quantity, another is removed, and a second version is pushed before
 * saving. After destroy, the project is loaded again by id: its prints and last used settings are
 * read back, and undo on the loaded project's history returns the first version. A second test
 * copies a bare print collection and checks that the copy still has no last used settings.
 */
package de.brilaro.cewe.prints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.history.HistoryDescriptor;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * A prints project as the photo selection makes and changes it: made with the chosen photos in
 * the standard format, photos added with the last used settings and removed, undone, and opened
 * again from its prints.xml with its pieces per article.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CWProjectAbstractPrintsTest {

    @Test
    public void selectionIsKeptUndoneAndReadAgain() throws Exception {
        CWWorkspace ws = new CWWorkspace(Files.createTempDirectory("prints").toFile(), null, DataSourcePool.create());
        Id a = Id.create("photos", "a.jpg");
        Id b = Id.create("photos", "b.jpg");
        Id c = Id.create("photos", "c.jpg");

        CWProjectXTCIPrints project = ws.create(CWProjectXTCIPrints.class, "x", DTProjectStatus.ProjectStatus.Normal).get();
        // The third argument becomes the default article id of the last used settings, checked two
        // lines below.
        project.initEmpty("Prints", Arrays.asList(a, b), "1001");
        // This first version is what the undo further down has to return to.
        project.getHistoryProvider(project).pushVersion(project.getModel().get(), "Created Project");
        assertEquals("1001", project.getModel().get().lastUsedSettings().get().defaultArticleId().get());

        // {a, b} chosen before, {b, c} now: c comes with the last used settings, a goes
        PrintsEditor editor = project.getAbstraction(PrintsEditor.class).get();
        // The default quantity is set on the model before addPrint reads it back, so photo c gets
        // 3 pieces.
        project.getModel().get().lastUsedSettings().get().defaultQuantity().set(3);
        editor.addPrint(c, "1002", project.getModel().get().lastUsedSettings().get().defaultQuantity().get(), PrintAspectRatio.ORIGINAL);
        assertEquals(1, editor.removePrints(a));
        project.getHistoryProvider(project).pushVersion(project.getModel().get(), "Added/Removed images");
        assertEquals(Arrays.asList(b, c), new ArrayList<>(editor.groupById().keySet()));
        // One entry per piece: b keeps its single piece of 1001 and c adds three of 1002, giving
        // 1001, 1002, 1002, 1002.
        assertEquals(Arrays.asList(1001, 1002, 1002, 1002), project.getArticleIds());
        assertTrue(project.save(CWProject.SafeKind.User).isOk());
        String id = project.getId();
        // After destroy, the project can only come back through ws.load, which is what the checks
        // below exercise.
        project.destroy();

        CWProjectAbstractPrints loaded = (CWProjectAbstractPrints) ws.load(id).get();
        assertEquals("Prints", loaded.getDisplayName());
        List<Print> prints = loaded.getPrints();
        assertEquals(2, prints.size());
        // Index 1 is c because b kept the first place once a was removed.
        assertEquals(c, prints.get(1).resource().get());
        assertEquals(Integer.valueOf(3), prints.get(1).quantity().get());
        assertEquals(PrintAspectRatio.ORIGINAL, prints.get(1).aspectRatio().get());
        assertEquals(Integer.valueOf(3), loaded.getModel().get().lastUsedSettings().get().defaultQuantity().get());

        // the history outlives the loaded project object; undo goes back to the first photos
        HistoryDescriptor first = loaded.getHistoryProvider(loaded).undo();
        assertEquals("Created Project", first.getDescription());
        loaded.restoreFromHistory(first);
        assertEquals(Arrays.asList(a, b), new ArrayList<>(loaded.getAbstraction(PrintsEditor.class).get().groupById().keySet()));
        // No version is older than the first, so a second undo returns null.
        assertNull(loaded.getHistoryProvider(loaded).undo());
        loaded.destroy();
    }

    @Test
    public void collectionWithoutSettingsKeepsThemEmpty() {
        PrintCollection collection = new PrintCollection();
        collection.prints().add(PrintCollection.createPrint(Id.create("photos", "a.jpg"), "1001", 1, PrintAspectRatio.CLASSIC));
        // The original never had last used settings, and the copy must keep them empty while still
        // carrying the print's article id.
        PrintCollection copy = collection.copy();
        assertTrue(copy.lastUsedSettings().isEmpty());
        assertEquals("1001", copy.prints().get().get(0).articleId().get());
    }
}
