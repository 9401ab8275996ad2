/*
 * Serves a temporary folder holding one four-byte font file from a local content server. A font
 * manager, built on the online assets source, a resource database and a cache folder, is asked to
 * provide fonts by name. A name the database maps to the served file is downloaded, and its bytes
 * must match. A font the server lacks fails and adds nothing to the cache. After the server
 * closes, the cached font is still returned and an unknown name still fails.
 */
package de.brilaro.cewe.resources.dlp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import contentserver.ContentServer;

import de.brilaro.cewe.resources.internal.ConnectionPool;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import std.Result;
import std.concurrent.AsyncErr;
import std.datasource.DataSourcePool;

/** Fonts of designs come from the content server through the online assets source, once. */
public class DLCManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Pulls resources.db out of the app's bundled resources.zip into the temporary folder; if the
     * archive had no such entry, the returned file would stay empty.
     */
    private File resourceDatabase() throws Exception {
        File db = tmp.newFile("resources.db");
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File("src/main/assets/resources.zip").toPath()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (e.getName().equals("resources.db")) {
                    // Files.copy stops at the end of the current entry, because ZipInputStream
                    // reports end of stream there.
                    Files.copy(zip, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return db;
    }

    @Test
    public void downloadsTheStandInFontOnceAndKeepsIt() throws Exception {
        File served = tmp.newFolder("served");
        new File(served, "fonts").mkdirs();
        byte[] font = {1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(new File(served, "fonts/DejaVuSans.ttf"))) {
            out.write(font);
        }
        File cache = tmp.newFolder("dlc");
        DLCManager manager;
        try (ContentServer server = ContentServer.start(served, 0)) {
            DataSourcePool pool = DataSourcePool.create(new DataSourceOnlineAssets("onlineassets", server.getUrl()));
            // manager is declared outside the try so the last checks can run after the server has
            // closed.
            manager = new DLCManager(pool, "onlineassets", new ConnectionPool(resourceDatabase()), cache);

            // Arial is offered as DejaVu Sans (table font)
            Result<File, AsyncErr> file = manager.ensureFont("Arial").await();
            assertTrue(file.isOk());
            assertArrayEquals(font, Files.readAllBytes(file.get().toPath()));

            // a font the server lacks is an error, and leaves no file behind
            Result<File, AsyncErr> missing = manager.ensureFont("DejaVu Serif").await();
            assertTrue(missing.hasErr());
            // One file only: the failed request for DejaVu Serif added nothing beside the font
            // fetched for Arial.
            assertEquals(1, new File(cache, "fonts").list().length);
        }
        // the server is gone: the kept copy still serves
        assertTrue(manager.ensureFont("Arial").await().isOk());
        // With the server closed, a name that was never cached must fail.
        assertTrue(manager.ensureFont("No Such Font").await().hasErr());
    }
}
