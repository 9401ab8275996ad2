/*
 * Checks that FileSelection in multiple-selection mode returns one DTOContainer per requested Id,
 * in request order. A file that does not exist is marked missing instead of failing the whole
 * selection. The Ids come from a VFSUnix over a temporary directory in which only one of the two
 * files is written.
 */
package de.brilaro.android.fileselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.brilaro.android.filepicker.DTOContainer;
import std.concurrent.Exec;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.VFSUnix;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileSelectionTest {

    /** A photo gone from its folder does not hide the photos selected with it. */
    @Test
    public void selectingAListWithAMissingFileReportsTheOthers() throws Exception {
        final File dir = Files.createTempDirectory("photos").toFile();
        Files.write(new File(dir, "a.jpg").toPath(), new byte[]{1});
        final VFSUnix fs = new VFSUnix();
        // Both executors are background ones; the test reads the result through await().get()
        // below.
        final FileSelection selection = new FileSelection(DataSourcePool.create(fs), Exec.inBackground(), Exec.inBackground());
        selection.setSelectionType(IFileSelection.SelectionType.Multiple);
        final Id a = VFSUnix.createFromFile(fs.getId(), new File(dir, "a.jpg"));
        // gone.jpg is never written, so this Id points at nothing on disk.
        final Id gone = VFSUnix.createFromFile(fs.getId(), new File(dir, "gone.jpg"));

        final List<DTOContainer> result = selection.select(Arrays.asList(a, gone)).await().get();
        // Two Ids give two results: the missing file is kept as an entry, not dropped.
        assertEquals(2, result.size());
        assertFalse(result.get(0).isMissing());
        assertEquals(a, result.get(0).getId());
        assertTrue(result.get(1).isMissing());
    }
}
