/*
 * Collects each finished page as an ARGB bitmap, in finishing order, and writeTo turns them into a
 * PDF 1.4 file built in memory. startPage gives the page a canvas over a fresh bitmap, and only
 * one page may be open at a time; finishPage stores the page's info and bitmap. writeTo must run
 * before close, which drops the bitmaps.
 */
package de.brilaro.cewe.cewefotowelt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no PDF back end for PdfDocument (its native document is never made, so each
 * page start fails with "document is closed"): this shadow draws each page into a bitmap of the
 * page's size and writes the pages as a PDF, each page one image (RGB with its alpha as soft mask).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Parallel lists: index i holds the info and the drawn bitmap of the i-th finished page.
     */
    private final List<PdfDocument.PageInfo> mInfos = new ArrayList<>();
    private final List<Bitmap> mBitmaps = new ArrayList<>();
    /**
     * The open page's bitmap, null between pages; a second startPage while it is set throws.
     */
    private Bitmap mCurrent;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
        if (mCurrent != null) {
            throw new IllegalStateException("current page not finished!");
        }
        mCurrent = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // The page is built by reflection through its declared (Canvas, PageInfo) constructor,
        // with access forced.
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(new Canvas(mCurrent), info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        mInfos.add(page.getInfo());
        mBitmaps.add(mCurrent);
        // Clearing the open bitmap lets the next startPage go ahead.
        mCurrent = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(mInfos);
    }

    @Implementation
    protected void close() {
        mBitmaps.clear();
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        // Object numbers are fixed: 1 is the catalog, 2 the page tree, and page i owns the four
        // objects from 3+4i: the page, its content stream, its image and the image's alpha mask.
        // Two pages list kids 3 0 R 7 0 R.
        for (int i = 0; i < mBitmaps.size(); i++) {
            kids.append(3 + 4 * i).append(" 0 R ");
        }
        object(pdf, offsets, "<</Type/Catalog/Pages 2 0 R>>", null);
        object(pdf, offsets, "<</Type/Pages/Kids[" + kids + "]/Count " + mBitmaps.size() + ">>", null);
        for (int i = 0; i < mBitmaps.size(); i++) {
            Bitmap b = mBitmaps.get(i);
            int w = b.getWidth();
            int h = b.getHeight();
            int[] argb = new int[w * h];
            b.getPixels(argb, 0, w, 0, 0, w, h);
            byte[] rgb = new byte[w * h * 3];
            byte[] alpha = new byte[w * h];
            for (int p = 0; p < argb.length; p++) {
                // The byte casts keep the low 8 bits, so the shifts by 16 and 8 give red and
                // green, the plain cast blue, and >>> 24 alpha.
                rgb[3 * p] = (byte) (argb[p] >> 16);
                rgb[3 * p + 1] = (byte) (argb[p] >> 8);
                rgb[3 * p + 2] = (byte) argb[p];
                alpha[p] = (byte) (argb[p] >>> 24);
            }
            int n = 3 + 4 * i;
            String image = "/Type/XObject/Subtype/Image/Width " + w + "/Height " + h + "/BitsPerComponent 8/Filter/FlateDecode";
            // The MediaBox is the bitmap's size, so one pixel becomes one PDF unit.
            object(pdf, offsets, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + w + " " + h + "]/Resources<</XObject<</Im " + (n + 2)
                    + " 0 R>>>>/Contents " + (n + 1) + " 0 R>>", null);
            // The content stream scales the unit-square image to w by h from the origin and paints
            // it; its empty dictionary makes object() open one.
            object(pdf, offsets, "", ("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q").getBytes(StandardCharsets.US_ASCII));
            // The image dictionaries are left without their closing >>, which object() adds after
            // /Length.
            object(pdf, offsets, "<<" + image + "/ColorSpace/DeviceRGB/SMask " + (n + 3) + " 0 R", deflate(rgb));
            object(pdf, offsets, "<<" + image + "/ColorSpace/DeviceGray", deflate(alpha));
        }
        // The cross-reference table starts here; its first entry is the free head, so Size is the
        // object count plus one, seven for a single page.
        int xref = pdf.size();
        write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) {
            // Each entry has a fixed width: a ten-digit offset, a five-digit generation and n.
            write(pdf, String.format("%010d 00000 n \n", o));
        }
        write(pdf, "trailer\n<</Size " + (offsets.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    /** Writes the next object: a dictionary, or (with a stream) the open dictionary that gets the stream's length. */
    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        // The object's number is its position in offsets after the add, so objects must be written
        // in the order of the fixed numbering.
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary);
        if (stream != null) {
            write(pdf, (dictionary.isEmpty() ? "<<" : "") + "/Length " + stream.length + ">>\nstream\n");
            pdf.write(stream);
            write(pdf, "\nendstream");
        }
        write(pdf, "\nendobj\n");
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the DeflaterOutputStream finishes the zlib stream that FlateDecode reads before
        // the bytes are taken.
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(data);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.US_ASCII));
    }
}
