/*
 * Builds a fresh event box project in a temporary workspace. It overwrites the project's
 * project.ppm with one area whose file and mask attributes both hold an old-style id with four
 * elements. The migration then runs inside a transaction on the project's data source. The
 * rewritten file is parsed with the platform DOM parser, and both attributes must hold the same id
 * without its second element, nas.
 */
package de.brilaro.cewe.ppm.migration.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import de.brilaro.cewe.event_box.CWProjectEventBox;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.Result;
import std.datasource.DS;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/** An old project whose photo and mask lie on a network share, opened after the update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Migrate_RewriteVirtualFileSystemToDataSourceTest {

    @Test
    public void photoAndMaskOfASharedFolderKeepTheirPath() throws Exception {
        final CWProject<?> project = new CWWorkspace(Files.createTempDirectory("ws").toFile(), null, DataSourcePool.create())
                .create(CWProjectEventBox.class, "Box", DTProjectStatus.ProjectStatus.Normal).get();
        final DataSource ds = project.getData();
        // The id's JSON contains double quotes, which would end the XML attribute early; escaping
        // them as &quot; lets the parser hand back the JSON text as it was.
        final String old = Id.create("smb", "nas", "photos", "a.jpg").toJson().replace("\"", "&quot;");
        DS.write(ds, Path.create("project.ppm"), out -> {
            out.write(("<book><area file=\"" + old + "\" mask=\"" + old + "\"/></book>").getBytes(StandardCharsets.UTF_8));
            return Result.none();
        }).assertOk();

        // The migration works only through the transaction opened on the project's data source, so
        // its rewrite of project.ppm lands in the same source read back below.
        DS.executeTransaction(ds, DataSource.IsolationLevel.Default, tx -> new Migrate_RewriteVirtualFileSystemToDataSource(null).apply(tx)).assertOk();

        final org.w3c.dom.Element area = (org.w3c.dom.Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(DS.readUTF8(ds, Path.create("project.ppm")).get().getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("area").item(0);
        // The expected value is plain JSON, because the DOM parser has already turned &quot; back
        // into quotes in the attribute values.
        final String migrated = Id.create("smb", "photos", "a.jpg").toJson();
        assertEquals(migrated, area.getAttribute("file"));
        assertEquals(migrated, area.getAttribute("mask"));
    }
}
