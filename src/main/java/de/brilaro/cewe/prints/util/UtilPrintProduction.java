package de.brilaro.cewe.prints.util;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;

import java.io.IOException;

import std.Result;
import std.datasource.DataSourcePool;

/**
 * What the production of prints needs of their photos.
 */
public final class UtilPrintProduction {

    private static final double MM_PER_INCH = 25.4;

    private UtilPrintProduction() {
    }

    /**
     * Whether the photo of the print has enough pixels for its format: its density on the print
     * must reach the minimum of the format's construction manual (its yellow density). A classic
     * print is filled by the photo (cropped to the format), so the scarcer side counts; a print in
     * the photo's own aspect ratio spans the format's long side with the photo's long side. A print
     * without a known format or manual has no minimum to fall short of.
     *
     * @throws IOException if the photo can't be read
     */
    public static boolean isPrintResourceDensityOkay(IGraphics graphics, CWResources resources, DataSourcePool pool, Print print) throws IOException {
        final int articleId;
        final Article.Size format;
        final double minDpi;
        try {
            articleId = Integer.parseInt(print.articleId().get());
            format = resources.getArticleProvider().getArticleById(articleId).getSize();
            minDpi = resources.getConstructionManualsProvider().getYellowDensity(articleId)
                    .getAs(Scalar.UnitDensity.DotsPerInch).getValue();
        } catch (NumberFormatException | EntityNotFoundException e) {
            return true;
        }
        if (format == null || format.getWidth() <= 0 || format.getHeight() <= 0) {
            return true;
        }
        final Result<Dimension, DecErr> size = UtilBitmap.getRotatedDimension(graphics, pool, print.resource().get(),
                pool.getCache().asNullable(), false);
        if (size.hasErr()) {
            throw new IOException("can't read the photo of the print", size.getErr().asException());
        }
        final double pixelShort = Math.min(size.get().getWidth(), size.get().getHeight());
        final double pixelLong = Math.max(size.get().getWidth(), size.get().getHeight());
        final double inchShort = Math.min(format.getWidth(), format.getHeight()) / MM_PER_INCH;
        final double inchLong = Math.max(format.getWidth(), format.getHeight()) / MM_PER_INCH;
        final double dpi = print.aspectRatio().get() == PrintAspectRatio.ORIGINAL
                ? pixelLong / inchLong
                : Math.min(pixelShort / inchShort, pixelLong / inchLong);
        return dpi >= minDpi;
    }
}
