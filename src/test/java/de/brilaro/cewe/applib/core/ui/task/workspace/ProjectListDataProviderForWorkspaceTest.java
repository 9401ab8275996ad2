/*
 * Checks that the workspace's project list provider, asked for the Lesezeichen and book type
 * filters, preloads only the normal-status photo book out of three projects in a fresh workspace.
 * The create helper makes each project through the workspace, keeps its id and calls destroy on it
 * before the provider reads them, and the provider's stored list is compared with what the preload
 * returned.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import static org.junit.Assert.assertEquals;

import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;

/**
 * The development screen's way into the editor: the bookmarked photo books of the workspace, read
 * from its project index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProjectListDataProviderForWorkspaceTest {

    @Test
    public void listsOnlyTheKeptProjectsOfTheAskedType() throws Exception {
        // A new temporary directory gives the workspace no projects but the three made below.
        File base = Files.createTempDirectory("cwws").toFile();
        CWWorkspace ws = new CWWorkspace(base, null, DataSourcePool.create());
        // Only this project should pass both filters, so its id is kept. The hidden book differs
        // from it only in status, and the postcard only in type.
        String book = create(ws, CWProjectBook.class, DTProjectStatus.ProjectStatus.Normal);
        create(ws, CWProjectBook.class, DTProjectStatus.ProjectStatus.Hidden);
        create(ws, CWProjectPostcard.class, DTProjectStatus.ProjectStatus.Normal);

        ProjectListDataProviderForWorkspace provider = new ProjectListDataProviderForWorkspace(ws, "test",
                Arrays.asList(ProjectListDataProviderForWorkspace.FilterState.Lesezeichen,
                        ProjectListDataProviderForWorkspace.FilterState.APP_Type_Book), null);
        // preloadAsync returns a pending result, and await().get() blocks until the list has
        // loaded.
        List<DTO> projects = provider.preloadAsync().await().get();

        assertEquals(1, projects.size());
        assertEquals(book, projects.get(0).get(DTId.class).get().getLastSegment());
        // After the preload, getProviders-style access through getProjects must give back the same
        // list.
        assertEquals(projects, provider.getProjects());
    }

    private static String create(CWWorkspace ws, Class<? extends CWProject> type, DTProjectStatus.ProjectStatus status) {
        CWProject<?> project = ws.create(type, "p", status).get();
        String id = project.getId();
        project.destroy();
        return id;
    }
}
