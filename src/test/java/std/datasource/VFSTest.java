/*
 * Tests local files through the data source layer, each test on its own temporary directory. The
 * exception is the cache tests, which use the shared cache from VFS.getCache. VFSSubId exposes a
 * VFSUnix directory under a new data source name, addressed by ids. VFS.subDataSource gives a
 * source rooted at a directory and addressed by paths. Every call returns a Result, checked with
 * isOk, isErr or assertOk. The tests cover reads by id, writing, listing, deleting, errors
 * carrying their path, failed writes, cached blobs and DTOs, and ids round-tripped through JSON.
 */
package std.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.Result;
import std.Strings;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.DataSourceCache;
import std.datasource.implementations.VFSSubId;
import std.datasource.implementations.VFSUnix;

/** Local files through the data source layer: a sub directory as data source, its files, listing and errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VFSTest {

    /** A folder as the device's photo sources offer it: its top and its files read by their ids, as a photo selection does. */
    @Test
    public void readByIdInASubIdDataSource() throws Exception {
        final File dir = Files.createTempDirectory("camera").toFile();
        Files.write(new File(dir, "a.jpg").toPath(), new byte[]{1});
        final VFSUnix fs = new VFSUnix();
        // The folder's id in the unix file system becomes the root of a data source named
        // "camera", so ids inside it are relative to the folder.
        final DataSource ds = new VFSSubId("camera", fs, VFSUnix.createFromFile(fs.getId(), dir));

        // An empty id under "camera" addresses the folder itself.
        final DTO top = DS.get(ds, Id.createEmpty("camera")).get();
        assertEquals(DTEntryType.EntryType.Directory, top.get(DTEntryType.class).get());
        assertFalse("the folder's parent lies outside the data source", top.get(DTParentId.class).isOk());
        final DTO file = DS.get(ds, Id.create("camera", "a.jpg")).get();
        assertEquals(Id.create("camera", "a.jpg"), file.get(DTId.class).get());
        // The file's parent is the empty id, the data source's top, and not the folder's id in the
        // unix file system.
        assertEquals(Id.createEmpty("camera"), file.get(DTParentId.class).get());
    }

    @Test
    public void writeReadListAndDeleteInASubDataSource() throws Exception {
        final File dir = Files.createTempDirectory("vfs").toFile();
        final DataSource ds = VFS.subDataSource("test", dir).get();

        // The parent directory a does not exist yet, and the write must create it, as the read of
        // a/b.txt from disk shows.
        assertTrue(DS.write(ds, Path.create("a", "b.txt"), out -> {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            return Result.none();
        }).isOk());
        assertEquals("hello", Strings.readUTF(new File(dir, "a/b.txt")).trim());
        assertEquals("hello", DS.readUTF8(ds, Path.create("a", "b.txt")).get().trim());

        final List<DTO> entries = DS.list(ds, Path.create("a")).get();
        assertEquals(1, entries.size());
        assertEquals(Path.create("a", "b.txt"), entries.get(0).get(DTPath.class).get());
        assertEquals(DTEntryType.EntryType.Regular, entries.get(0).get(DTEntryType.class).get());

        final List<DTO> all = new ArrayList<>();
        // Listing recursively from the root finds the directory a and the file b.txt. The count of
        // 2 shows that the root itself is not listed.
        DS.executeTransaction(ds, DataSource.IsolationLevel.Default, tx -> DS.listRecursive(tx, Path.getRoot(), all)).assertOk();
        assertEquals(2, all.size());

        final Result<String, DSErr> missing = DS.readUTF8(ds, Path.create("nothing"));
        assertTrue(missing.isErr(DSErr.DSErrType.ResourceNotFound));
        // The not-found error carries the path that was asked for.
        assertEquals(Path.create("nothing"), missing.getErr().getPath().get());

        // Deleting a directory that still holds a file removes both.
        assertTrue(DS.delete(ds, Path.create("a")).isOk());
        assertFalse(new File(dir, "a").exists());
    }

    /** A writer that fails part way, reporting its error as a result, keeps the file as it was. */
    @Test
    public void failedWriteKeepsTheOldContent() throws Exception {
        final File dir = Files.createTempDirectory("vfs").toFile();
        final DataSource ds = VFS.subDataSource("test", dir).get();
        DS.writeUTF8(ds, Path.create("a.txt"), "old").assertOk();

        // The writer puts out two bytes and then returns an error, so the write must fail and
        // a.txt must still read "old".
        assertFalse(DS.write(ds, Path.create("a.txt"), out -> {
            out.write("ne".getBytes(StandardCharsets.UTF_8));
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "broken off"));
        }).isOk());
        assertEquals("old", DS.readUTF8(ds, Path.create("a.txt")).get().trim());
        // A writer that fails before writing anything must not create the file under the new
        // directory.
        assertFalse(DS.write(ds, Path.create("new", "b.txt"), out -> Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "broken off"))).isOk());
        assertFalse(new File(dir, "new/b.txt").exists());
        assertEquals(2, dir.list().length);
    }

    @Test
    public void cacheKeepsBlobsUntilRevalidated() throws Exception {
        final DataSource cache = VFS.getCache();
        // The data source name holds a slash and a path part holds a space. The cache must store
        // both and still find the blob again.
        final Id id = Id.create("remote/x", "some/odd name", "photo.jpg");
        // Nothing is cached for this id yet.
        assertTrue(DataSourceCache.readBlob(cache, id, in -> Result.ok(0)).isErr(DSErr.DSErrType.ResourceNotFound));
        DataSourceCache.writeBlob(cache, id, out -> {
            out.write(42);
            return Result.none();
        }).assertOk();
        // The single byte written, 42, must read back.
        assertEquals(Integer.valueOf(42), DataSourceCache.readBlob(cache, id, in -> Result.ok(in.read())).get());
        // Forcing revalidation of "remote/x" drops its blob, so the next read finds nothing.
        DataSourceCache.forceRevalidate(cache, "remote/x").assertOk();
        assertTrue(DataSourceCache.readBlob(cache, id, in -> Result.ok(0)).isErr(DSErr.DSErrType.ResourceNotFound));
    }

    /** A photo selection caches the DTOs of a folder and of the photos in it, in either order. */
    @Test
    public void cacheKeepsTheDTOsOfAFolderBesideThoseOfItsFiles() throws Exception {
        final File dir = Files.createTempDirectory("trip").toFile();
        Files.write(new File(dir, "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(dir, "b.jpg").toPath(), new byte[]{2});
        final VFSUnix fs = new VFSUnix();
        final DataSource cache = VFS.getCache();
        final Id folder = VFSUnix.createFromFile(fs.getId(), dir);
        // The folder's id sits between the ids of its two files, so storing and reading in this
        // order shows that a folder's DTO and its files' DTOs don't overwrite each other.
        final Id[] ids = {VFSUnix.createFromFile(fs.getId(), new File(dir, "a.jpg")), folder, VFSUnix.createFromFile(fs.getId(), new File(dir, "b.jpg"))};
        for (Id id : ids) {
            // Each DTO is read from the file system itself before it is put into the cache.
            DataSourceCache.putDTO(cache, DS.get(fs, id).get()).assertOk();
        }
        for (Id id : ids) {
            assertEquals(id, DataSourceCache.getDTO(cache, id).get().get(DTId.class).get());
        }
    }

    @Test
    public void idsSurviveTheirJsonForm() {
        final Id id = Id.create("ds", "a \"quoted\" name", "ü/x");
        // The name holds quotes, and the last part holds a non-ASCII letter and a slash, and all
        // of them must survive toJson and parse.
        assertEquals(id, Id.parse(id.toJson()).get());
        // Text that is not an id parses to an empty result.
        assertFalse(Id.parse("not an id").isPresent());
    }
}
