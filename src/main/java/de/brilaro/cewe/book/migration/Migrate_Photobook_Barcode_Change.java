/*
 * Resets the picture matrix of each barcode picture on the cover of a photo book. apply merges the
 * resource and project data pools so the barcode image can be found in either. It then lets
 * UtilBookMigration read project.ppm, walk the cover's areas in sorted order and write the book
 * back only if at least one barcode was rescaled. For each barcode, its rotated size is read and
 * passed with the area's picture abstraction to UtilWDYPPM.scale_cropCenter, which sets the
 * matrix.
 */
package de.brilaro.cewe.book.migration;

import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.Locale;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

/**
 * The barcode on the back cover (a picture on the cover whose name holds "barcode") was replaced
 * by one of another size; its picture matrix is set again so that the new barcode fills its area,
 * centred. A barcode whose size can't be read keeps its matrix.
 */
public class Migrate_Photobook_Barcode_Change implements ProjectProcessor<None> {

    private final CWResources mResources;
    private final CWProject<?> mProject;

    /**
     * The resources and the project supply the two data pools searched for the barcode image.
     */
    public Migrate_Photobook_Barcode_Change(CWResources resources, CWProject<?> project) {
        mResources = resources;
        mProject = project;
    }

    static boolean isBarcode(Area area) {
        if (area.getType() != AreaType.Image) {
            return false;
        }
        // An image area with no image is never a barcode.
        Id image = area.getAbstraction(AreaImage.class).getImage();
        // The match on the image id's last segment ignores case, so "Barcode_EAN" and "BARCODE"
        // both count.
        return image != null && image.getLastSegment().toLowerCase(Locale.ROOT).contains("barcode");
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        // The pool is merged once per apply and shared by every area the lambda visits.
        final DataSourcePool pool = DataSourcePool.merge(mResources.getVFSPool(), mProject.getDSPool());
        return UtilBookMigration.change(tx, book -> {
            if (!book.hasGroup(GroupId.Cover)) {
                return false;
            }
            boolean changed = false;
            for (Area a : book.getGroup(GroupId.Cover).getSortedAreas()) {
                if (!isBarcode(a)) {
                    continue;
                }
                AreaImage art = a.getAbstraction(AreaImage.class);
                try {
                    // A RuntimeException from reading the size or from scaling is caught for this
                    // area alone, so the cover's other barcodes are still handled.
                    UtilWDYPPM.scale_cropCenter(UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), pool,
                            art.getImage(), VFS.getCache(), false).get(), art);
                    // This is set only after scaling returns, so a book whose barcodes all failed
                    // is not written back.
                    changed = true;
                } catch (RuntimeException e) {
                    org.slf4j.LoggerFactory.getLogger(Migrate_Photobook_Barcode_Change.class).warn("barcode " + art.getImage() + " keeps its matrix", e);
                }
            }
            // false leaves project.ppm untouched.
            return changed;
        });
    }

    @Override
    public JSONObject describe() {
        return UtilBookMigration.describe(getClass(), "set the matrix of the new barcode");
    }
}
