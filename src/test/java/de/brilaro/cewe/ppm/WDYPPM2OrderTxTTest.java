/*
 * Writes an SVG that breaks off inside its root tag into a temporary folder. It feeds that file to
 * the order code's SVG-to-PDF conversion through the default file system source, and expects an
 * IOException and no PDF file at the target.
 */
package de.brilaro.cewe.ppm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WDYPPM2OrderTxTTest {

    /** A design's SVG cut short, as a broken download leaves it: the conversion fails and leaves no PDF for the order. */
    @Test
    public void anSvgThatCannotBeReadFailsItsPdf() throws Exception {
        File dir = Files.createTempDirectory("svg").toFile();
        File svg = new File(dir, "frame.svg");
        // The content stops in the middle of an attribute, so the root element never closes and
        // the file cannot be parsed.
        Files.write(svg.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"226\" heig".getBytes(StandardCharsets.UTF_8));
        File pdf = new File(dir, "frame.pdf");
        try {
            WDYPPM2OrderTxT.convertSvgToPdf(pdf, DataSourcePool.create(VFS.getDefault()),
                    Id.create(VFS.getDefault().getId(), Path.parse(svg.getAbsolutePath()).get()), 226, 126, null);
            fail("converted an unreadable svg");
        } catch (IOException expected) {
        }
        // Checked after the catch, so a half-written PDF left by the failed conversion would fail
        // the test.
        assertFalse(pdf.exists());
    }
}
