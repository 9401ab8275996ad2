/*
 * Tests the workspace's project store on a fresh temporary directory. The first test saves a
 * project name in a transaction, finds it in the "projects" index, reopens the project twice with
 * two migrations and then removes it. The second test interrupts a copy at once and counts what is
 * left in the wiz directory. Recording is a processor that appends its name to a shared list, so
 * the list shows which migrations ran and in what order.
 */
package de.brilaro.projectmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.brilaro.projectmanager.meta.DTProjectHealthStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.Id;

/**
 * Projects kept in the versioned store of the workspace: saving, the project index, migrations
 * and removal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkspaceTest {

    @Test
    public void savedProjectShowsInIndexAndIsMigratedAndRemoved() throws Exception {
        File base = Files.createTempDirectory("ws").toFile();
        Workspace ws = Workspace.open(base);
        Project p = ws.getProjects().create().get();
        // The name is written inside a transaction at the best isolation level, and the write must
        // report success.
        assertTrue(p.getData().execute(DataSource.IsolationLevel.Best,
                tx -> Scrapers.writeProjectName(tx, "Holiday")).isOk());

        // The index is reached through a definition declared under "projects", and its entries are
        // keyed by that name and the project id.
        WorkspaceIndexBuilder.WorkspaceIndexDefinition def = WorkspaceIndexBuilder.declare("projects").create();
        DataSource index = ws.getIndices().get(def).get();
        DTO entry = DS.get(index, Id.create("projects", p.getId())).get();
        assertEquals("Holiday", entry.get(DTDisplayName.class, null));
        // A freshly saved project's entry carries both its display name and an OK health status.
        assertEquals(DTProjectHealthStatus.ProjectHealthStatus.OK, entry.get(DTProjectHealthStatus.class, null));

        // a later save reaches the index through the commit hook
        p.getData().execute(DataSource.IsolationLevel.Best, tx -> Scrapers.writeProjectName(tx, "Holiday 2"));
        assertEquals("Holiday 2", DS.get(index, Id.create("projects", p.getId())).get().get(DTDisplayName.class, null));
        // This closes the handle, but the project stays in the store, as the later get by the same
        // id shows.
        p.destroy();

        // migrations run once, in version order, and the version is kept
        List<String> ran = new ArrayList<>();
        List<Migration> migrations = new ArrayList<>();
        // The migration dated 2021 is added before the one dated 2020. The expected order a then b
        // therefore shows that migrations run by date, not by list position.
        migrations.add(Migration.create(new Recording("b", ran), 2021, 5, 1, 0, 0, "b"));
        migrations.add(Migration.create(new Recording("a", ran), 2020, 1, 1, 0, 0, "a"));
        Project migrated = ws.getProjects().get(p.getId(), migrations, 0).get();
        migrated.destroy();
        // A second open with the same migrations must run neither of them again. If they ran
        // again, the list would hold four names.
        ws.getProjects().get(p.getId(), migrations, 0).get().destroy();
        assertEquals(java.util.Arrays.asList("a", "b"), ran);
        // Asking for version 999999999999999 with no migrations is refused with
        // UnsupportedProtocolVersion.
        assertTrue(ws.getProjects().get(p.getId(), Collections.emptyList(), 999999999999999L).isErr(
                DSErr.DSErrType.UnsupportedProtocolVersion));

        assertTrue(ws.getProjects().remove(p.getId()).isOk());
        assertFalse(ws.getProjects().has(p.getId()).get());
        // Removal also drops the project's index entry, so a lookup with the same key now fails.
        assertTrue(DS.get(index, Id.create("projects", p.getId())).hasErr());
    }

    /** A copy of a project that fails (here: stopped at once) leaves no project behind. */
    @Test
    public void aFailedCopyLeavesNoProject() throws Exception {
        File base = Files.createTempDirectory("ws").toFile();
        Workspace ws = Workspace.open(base);
        Project p = ws.getProjects().create().get();
        assertTrue(p.getData().execute(DataSource.IsolationLevel.Best,
                tx -> Scrapers.writeProjectName(tx, "Holiday")).isOk());
        // The cast reaches the copying create that takes a progress. Its isInterrupted answers
        // true on the first check, so the copy must stop and return an error.
        assertTrue(((ImplWizWorkspace.ImplProjects) ws.getProjects()).create(p, new std.concurrent.Progress<Float>() {
            @Override
            public void publishProgress(Float progress) {
            }

            @Override
            public boolean isInterrupted() {
                return true;
            }
        }).hasErr());
        p.destroy();
        // Only the source project may remain under wiz. A leftover partial copy would raise the
        // count to 2.
        assertEquals(1, new File(base, "wiz").list().length);
    }

    /**
     * Each apply appends the name to the shared list and succeeds, so a migration that runs twice
     * shows up twice.
     */
    private static final class Recording implements ProjectProcessor<None> {
        private final String mName;
        private final List<String> mRan;

        Recording(String name, List<String> ran) {
            mName = name;
            mRan = ran;
        }

        @Override
        public Result<None, DSErr> apply(std.datasource.DataSourceTransaction tx) {
            mRan.add(mName);
            return Result.none();
        }

        @Override
        public de.brilaro.core.json.JSONObject describe() {
            return new de.brilaro.core.json.JSONObject();
        }
    }
}
