package de.brilaro.cewe.ppm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.MetaTags;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RectPointsF;
import com.brilaro.wdg.Scalar;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.VideoInfo;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.bitmap.VideoCreatorQueue;
import com.brilaro.wdg.ds.DTTypedExif;
import com.brilaro.wdg.ffmpeg.MediaFileFactory;
import com.brilaro.wdg.ffmpeg.VideoRecoder;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.UtilArea;
import de.brilaro.cewe.cart.HtmlProductionType;
import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ordertxt.model.TxTBackground;
import de.brilaro.cewe.ordertxt.model.TxTContent;
import de.brilaro.cewe.ordertxt.model.TxTDocument;
import de.brilaro.cewe.ordertxt.model.TxTImage;
import de.brilaro.cewe.ordertxt.model.TxTMetafile;
import de.brilaro.cewe.ordertxt.model.TxTObject;
import de.brilaro.cewe.ordertxt.model.TxTPDF;
import de.brilaro.cewe.ordertxt.model.TxTPage;
import de.brilaro.cewe.ordertxt.model.TxTSVG;
import de.brilaro.cewe.ordertxt.model.TxTSVGCalendarium;
import de.brilaro.cewe.ordertxt.model.TxTSupplement;
import de.brilaro.cewe.ordertxt.model.TxTThumbnail;
import de.brilaro.cewe.ordertxt.model.TxTVideo;
import de.brilaro.cewe.ordertxt.model.TxtAlphaMask;
import de.brilaro.cewe.ordertxt.model.TxtSpotPdf;
import de.brilaro.cewe.ppm.validation.ProductionEmojiEmbeddingFailedException;
import de.brilaro.cewe.ppm.validation.ProductionException;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.render.CWSVGFontResolver;
import de.brilaro.cewe.render.model.RDrawing;
import de.brilaro.cewe.render.model.RHTML;
import de.brilaro.cewe.render.model.RImage;
import de.brilaro.cewe.render.model.RObject;
import de.brilaro.cewe.render.renderelements.AbsRenderElementProduction;
import de.brilaro.cewe.render.renderelements.RE_DrawingProduction;
import de.brilaro.cewe.render.renderelements.RenderFactory;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaBorder;
import de.brilaro.cewe.wdyppm.v1.AreaDecoration;
import de.brilaro.cewe.wdyppm.v1.AreaDrawing;
import de.brilaro.cewe.wdyppm.v1.AreaHtml;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaProductionBackground;
import de.brilaro.cewe.wdyppm.v1.AreaSVG;
import de.brilaro.cewe.wdyppm.v1.AreaSVGCalendarium;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.BackgroundAlignment;
import de.brilaro.cewe.wdyppm.v1.BackgroundFading;
import de.brilaro.cewe.wdyppm.v1.BackgroundHue;
import de.brilaro.cewe.wdyppm.v1.BackgroundRotation;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesReferencedContent;
import de.brilaro.cewe.wdyppm.v1.PropertiesRefinement;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.RefinementType;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.border.BorderColorStroke;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundAlignment;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundFading;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundHue;
import de.brilaro.cewe.xtci.enums.OrderPartBackgroundRotation;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.IDObject;
import de.brilaro.cewe.xtci.model.Splits;
import de.brilaro.core.codec.binary.Base64;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.lang.RefInt;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import std.Lang;
import std.None;
import std.Panic;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Converts a {@link ProjectDocument} into an internal, abstracted order file.
 */
public class WDYPPM2OrderTxT {

    /**
     * Instance logger named after the runtime class; many methods below create their own logger
     * through LoggerFactory instead, so both paths write under the same class name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass().getName());

    /**
     * Produce the production model of a background from a wdyppm area. The bounds check is of relative rectangle
     * which shrinked by 2 units to be safe with rectangular precision errors.
     *
     * @return may be null if nothing is to be produced
     */
    protected TxTBackground produceBackground(ProducerContext pctx, AreaProductionBackground areaProductionBackground, RectF bounds) {

        // A production background without a background reference yields null, and
        // convertGenericPage then leaves the page background unset.
        if (areaProductionBackground.getBackground() == null) {
            return null;
        } else {
            // The projection fills r with the area's corner points, so the intersection test below
            // works on the area's placed outline rather than on its raw left/top/width/height.
            RectPointsF r = new RectPointsF();
            UtilWDYPPM.calculateProjection(areaProductionBackground.getArea(), r);

            // The bounds are copied so the caller's RectF is not changed by the shrinking.
            // Example: bounds 0,0,2100,2970 become 2,2,2098,2968, so an area that only touches the
            // outer 2-unit strip is rejected.
            RectF b = new RectF(bounds);
            b.left += 2;
            b.top += 2;
            b.right -= 2;
            b.bottom -= 2;

            if (!r.intersects(b)) {
                LoggerFactory.getLogger(getClass()).warn("will not produce {} as it is not in the given bounds ({}) ", areaProductionBackground.getArea().getId(), bounds);
                return null;
            }

            TxTBackground txTBackground = new TxTBackground();
            // The background id is the numeric last segment of the reference; a non-numeric
            // segment throws NumberFormatException, which convertGenericPage does not catch.
            int actualBackgroundId = Integer.parseInt(areaProductionBackground.getBackground().getLastSegment());
            txTBackground.setBackgroundId(actualBackgroundId);
            txTBackground.setFading(getFadingFrom(areaProductionBackground.getMulticolorFading()));
            txTBackground.setHue(getHueFrom(areaProductionBackground.getMulticolorHue()));
            // Fading and hue may be null and map to null, but alignment is required; InternalError
            // is an Error, so it passes through ordinary Exception handlers up the call chain.
            if (areaProductionBackground.getAlignment() == null) {
                throw new InternalError("productionbackground without alignment is invalid");
            }
            txTBackground.setAlignment(getAlignFrom(areaProductionBackground.getAlignment()));
            txTBackground.setRotation(getRotationFrom(areaProductionBackground.getRotation()));

            return txTBackground;
        }
    }

    /**
     * One-to-one mapping between the two rotation enums. A null input gives null, and the default
     * branch is reached only if the source enum has a constant not listed here.
     */
    protected static OrderPartBackgroundRotation getRotationFrom(BackgroundRotation backgroundRotation) {
        if (backgroundRotation == null) {
            return null;
        }
        switch (backgroundRotation) {
            case R0:
                return OrderPartBackgroundRotation.R0;
            case R90:
                return OrderPartBackgroundRotation.R90;
            case R180:
                return OrderPartBackgroundRotation.R180;
            case R270:
                return OrderPartBackgroundRotation.R270;
            default:
                throw new InternalError();
        }
    }

    /**
     * One-to-one mapping of the three fading levels; null passes through as null.
     */
    protected static OrderPartBackgroundFading getFadingFrom(BackgroundFading backgroundFading) {
        if (backgroundFading == null) {
            return null;
        }
        switch (backgroundFading) {
            case F0:
                return OrderPartBackgroundFading.F0;
            case F1:
                return OrderPartBackgroundFading.F1;
            case F2:
                return OrderPartBackgroundFading.F2;
            default:
                throw new InternalError();
        }
    }

    /**
     * Hue is matched by degree value rather than by constant name: every order hue is scanned and
     * the first with an equal degree wins. If no constant has that degree, an InternalError is
     * thrown.
     */
    protected OrderPartBackgroundHue getHueFrom(BackgroundHue backgroundHue) {
        if (backgroundHue == null) {
            return null;
        }
        OrderPartBackgroundHue[] values = OrderPartBackgroundHue.values();
        for (OrderPartBackgroundHue v : values) {
            if (v.getDegree() == backgroundHue.getDegree()) {
                return v;
            }
        }
        throw new InternalError();
    }

    /**
     * There is no null check here, and a switch on a null enum throws NullPointerException, which
     * is why produceBackground rejects a missing alignment first. Both CROP_CENTER_SINGLE_PAGE and
     * CENTER2 map to CENTER2.
     */
    protected OrderPartBackgroundAlignment getAlignFrom(BackgroundAlignment backgroundAlignment) {
        switch (backgroundAlignment) {
            case CENTER:
                return OrderPartBackgroundAlignment.CENTER;
            case CROP_CENTER_SINGLE_PAGE:
                return OrderPartBackgroundAlignment.CENTER2;
            case CENTER2:
                return OrderPartBackgroundAlignment.CENTER2;
            case LEFT:
                return OrderPartBackgroundAlignment.LEFT;
            case RIGHT:
                return OrderPartBackgroundAlignment.RIGHT;
            default:
                throw new InternalError();
        }
    }


    /**
     * TxTPage was only created to accommodate a List<TxTObject> but we also need the page's size which we need
     * to render custom artwork/backgrounds
     */
    protected TxTPage convertGenericPage(ProducerContext pctx, AreaCustomizer areaCustomizer, Group group, int pgno, RectF absPageBounds, RectF relPageBounds, RectF bounds, RefInt acounter, float overallAmountAreas) throws Exception {
        // The object list starts empty, while supplements and background stay null until the first
        // area actually supplies one.
        TxTPage page = new TxTPage();
        page.setPosition(pgno);
        page.setObjects(new ArrayList<TxTObject>());
        // The page size is taken unchanged from the absolute page bounds and stored as lengths in
        // tenths of a millimetre; for example, bounds 2100 wide and 2970 high give a 2100 x 2970
        // page.
        float unscaledWidth = absPageBounds.width();
        float unscaledHeight = absPageBounds.height();

        page.setWidth(Scalar.UnitLength.length(unscaledWidth, Scalar.UnitLength.TenthsOfAMillimeter));
        page.setHeight(Scalar.UnitLength.length(unscaledHeight, Scalar.UnitLength.TenthsOfAMillimeter));
        // The z-counter starts at 10 and is incremented before each visible area is produced, so
        // the first visible area gets z 11. Artificial border, mask and overlay objects continue
        // counting from the area's own value.
        int zcounter = 10;

        // check refinement
        ProjectDocument projectDocument = (ProjectDocument) pctx.getProject().getModel().get();

        // Only the first PropertiesRefinement entry is looked at; refinement is active when that
        // entry exists and its type is not NONE.
        List <PropertiesRefinement> refinementList = projectDocument.getProperties(PropertiesRefinement.class);
        boolean hasRefinement = false;
        RefinementType refinementType = null;
        PdfDocument.Page pdfPage = null;
        if (!refinementList.isEmpty() && refinementList.get(0).getRefinementType() != RefinementType.NONE) {
            hasRefinement = true;
        }
        // A PdfDocument is created even without refinement and closed at the end of the method.
        // With refinement, its single page has the integer page width and height in tenths of a
        // millimetre as its size, so the text drawn by renderTextAsRefinement uses the same
        // coordinates as the areas.
        PdfDocument document = new PdfDocument();
        if (hasRefinement){
            refinementType = refinementList.get(0).getRefinementType();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.
                    Builder(page.getWidth().intValue(), page.getHeight().intValue(), 1).create();
            pdfPage = document.startPage(pageInfo);
        }

        LoggerFactory.getLogger(getClass()).info("convertGenericPage {} ({}) @{}x{}", pgno, group.getId(), page.getWidth(), page.getHeight());

        // One progress object marks this group as entering the PREPARE stage; the second is reused
        // for every area to report the overall fraction.
        XTCIFulfillmentProcessor.FulfillmentProgress pprogress = new XTCIFulfillmentProcessor.GroupProducerProgress(pctx.getProject().getId()).setCurrentGrpId(group.getId());
        pprogress.setCurrentStage(XTCIFulfillmentProcessor.PurchaseProgressStage.PREPARE);
        pctx.notifyProgress(pprogress);

        XTCIFulfillmentProcessor.FulfillmentProgress progress = new XTCIFulfillmentProcessor.FulfillmentProgress().
                setCurrentStage(XTCIFulfillmentProcessor.PurchaseProgressStage.PREPARE);

        // Sorted order decides z order, because zcounter grows by one per visible area in this
        // loop.
        for (Area area : group.getSortedAreas()) {
            if (!area.isVisible()) {
                continue;
            }
            zcounter++;

            try {
                if (areaCustomizer != null) {
                    // The customizer may return a different area object, and everything after this
                    // line, including the artwork id check, works on that returned area.
                    area = areaCustomizer.customize(pctx, area);
                }

                // Interruption is checked once per area, so a cancel takes effect between areas.
                // The InterruptedException is not caught by the OutOfMemoryError handler below and
                // ends the whole page.
                if (pctx.isInterrupted()) {
                    throw new InterruptedException();
                }

                // An acounter value of -1 switches per-area progress off. Otherwise the counter is
                // shared across pages and the fraction is its new value divided by the overall
                // area count; for example, the 3rd of 12 areas reports 0.25.
                if (acounter.get() != -1) {
                    pctx.notifyProgress(progress.setProgress((float) acounter.incrementAndGet(1) / overallAmountAreas));
                }

                // Areas whose id starts with "artwork", in any case, are skipped entirely,
                // including their supplements.
                if (!area.getId().toLowerCase().startsWith("artwork")) { // consist of the overall artwork!
                    // produce supplements
                    if (areaIntersects(area, bounds, false, false)) {
                        List<TxTSupplement> txTSupplements = produceAreaSupplements(area);
                        // The supplement list is created lazily, so a page without add-on markers
                        // keeps a null supplement list.
                        if (page.getSupplements() == null && txTSupplements.size() > 0) {
                            page.setSupplements(new ArrayList<TxTSupplement>());
                        }
                        if (txTSupplements.size() > 0) {

                            page.getSupplements().addAll(txTSupplements);
                        }
                    }

                    // produce background, if affected
                    if (area.getType() == AreaType.ProductionBackground) {
                        TxTBackground txTBackground = produceBackground(pctx, area.getAbstraction(AreaProductionBackground.class), bounds);
                        if (txTBackground != null) {
                            if (page.getBackground() != null) {
                                throw new IllegalStateException("page has already a background, this looks like a broken document");
                            }
                            page.setBackground(txTBackground);
                        }
                    } else {
                        // A null, empty or null-headed result only logs a warning; the artificial
                        // objects below are still produced from whatever was generated.
                        List<TxTObject> generatedObjects = produceNormalArea(pctx, area, bounds, absPageBounds, zcounter, pdfPage, refinementType);
                        if (generatedObjects == null || generatedObjects.isEmpty() || generatedObjects.get(0) == null) {
                            logger.warn("not able to produce " + area.getId() + " (" + area.getType() + ")");
                        } else {
                            page.getObjects().addAll(generatedObjects);
                        }


                        // generate the xtci stuff which is based on the generated outputs (and not in the original)
                        RefInt artificalZCounter = new RefInt(zcounter);
                        // The artificial producer gets its own RefInt copy, and the page counter
                        // is advanced from it only when artificial objects were added, so areas
                        // that add none leave the numbering unchanged.
                        List<TxTObject> artificals = produceArtificalXTCIAreas(pctx, area, bounds, absPageBounds, artificalZCounter, generatedObjects);
                        if (artificals != null && artificals.size() > 0) {
                            zcounter = artificalZCounter.get();
                            page.getObjects().addAll(artificals);
                        }
                    }
                } else {
                    logger.warn("found area which follows artwork-pattern, will not produce {}", area.getId());
                }
            } catch (OutOfMemoryError e) {
                // Only OutOfMemoryError is wrapped, into a checked Exception that names the group
                // and area; other exceptions reach the caller unchanged.
                throw new Exception("OOM on page " + group.getId() + " for area " + area.getId(), e);
            }
        }

        // merge alpha masks which refer to the same object
        for (int i = 0; i < page.getObjects().size(); i++) {
            TxTObject txTObject = page.getObjects().get(i);
            if (txTObject instanceof TxtAlphaMask) {
                // try to find another which matches
                TxtAlphaMask a0 = (TxtAlphaMask) txTObject;
                for (int j = i + 1; j < page.getObjects().size(); j++) {
                    TxTObject other = page.getObjects().get(j);
                    if (other instanceof TxtAlphaMask) {
                        TxtAlphaMask merged = tryMergeAlphaMasks(pctx, a0, (TxtAlphaMask) other);
                        if (merged != null) {

                            // remove by index, the later one first
                            page.getObjects().remove(j);
                            page.getObjects().remove(i);
                            page.getObjects().add(merged);

                            i--;
                            break;

                        }
                    }
                }
            }
        }

        // The page must be finished before the document can be written. The spot PDF is emitted
        // only when the page position is 0, so refinement drawn while producing other page numbers
        // is not written out.
        if (pdfPage != null) {
            document.finishPage(pdfPage);
        }
        if (pdfPage != null && page.getPosition() == 0) {
            File refinePdfFile = pctx.newFile(ProducerContext.FileType.PDF);
            savePdfToFile(document, refinePdfFile);
            TxtSpotPdf txtSpotPdf = new TxtSpotPdf();
            // The spot PDF covers the whole page and is placed by its centre; for example, a 2100
            // x 2970 page gives x 1050 and y 1485.
            txtSpotPdf.setX(Scalar.UnitLength.length(page.getWidth().doubleValue() / 2.0, Scalar.UnitLength.TenthsOfAMillimeter));
            txtSpotPdf.setY(Scalar.UnitLength.length(page.getHeight().doubleValue() / 2.0, Scalar.UnitLength.TenthsOfAMillimeter));
            txtSpotPdf.setWidth(page.getWidth());
            txtSpotPdf.setHeight(page.getHeight());

            txtSpotPdf.setFile(refinePdfFile);
            // refinementType is non-null here because pdfPage is only created when refinement is
            // active.
            txtSpotPdf.setSpotColor(refinementType.getValue());
            page.getObjects().add(txtSpotPdf);
        }
        // Closing releases the document even when no page was started.
        document.close();

        return page;
    }

    /**
     * Try to merge the alpha masks if possible.
     *
     * @return the merged file result or null of they cannot be merged by the reference id
     */
    protected static TxtAlphaMask tryMergeAlphaMasks(ProducerContext pctx, TxtAlphaMask a0, TxtAlphaMask a1) {
        // Masks without a reference cannot be paired; the references are compared by int value
        // rather than by Integer identity.
        if (a0.getRefObject() == null || a1.getRefObject() == null) {
            return null;
        }
        if (a0.getRefObject().intValue() != a1.getRefObject().intValue()) {
            return null;
        }
        IGraphics instance = SkiaGraphics.getInstance();
        IBitmap bitmap0 = instance.decodeFile(a0.getFile());
        IBitmap bitmap1 = instance.decodeFile(a1.getFile());
        // The target is as large as the larger mask in each dimension, and each mask is stretched
        // over the full target. Example: 400x300 and 500x200 give a 500x300 result.
        IBitmap b = instance.createBitmap(Math.max(bitmap0.getWidth(), bitmap1.getWidth()), Math.max(bitmap0.getHeight(), bitmap1.getHeight()));
        // Starting from white matters for MULTIPLY: white times the first mask leaves it
        // unchanged, and the second mask then darkens it, so each pixel ends up as the product of
        // both masks and is bright only where both are bright.
        b.eraseColor(Color.WHITE);
        ICanvas c = b.getGraphics().createCanvas(b);
        IGraphics g = c.getGraphics();
        IPaint paint = g.createPaint();
        paint.setFilterBitmap(true);
        paint.setXfermode(paint.getGraphics().createXfermode(IXfermode.Mode.MULTIPLY));

        // draw the two alpha bitmaps on top of each other with multiply transparency mode
        IBitmap[] bitmaps = new IBitmap[]{bitmap0, bitmap1};
        for (IBitmap bitmap : bitmaps) {
            c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(0, 0, b.getWidth(), b.getHeight()),
                    paint);
        }

        // Canvas and paint are released before the source bitmaps, and the composite is released
        // only after its gray copy exists.
        c.destroy();
        paint.destroy();

        bitmap0.destroy();
        bitmap1.destroy();

        // but ensure that we produce only a single channel
        IBitmap grayBitmap = UtilBitmap.convertPixelFormat(b, PixelFormat.GRAY8);
        b.destroy();

        File file = pctx.newFile(ProducerContext.FileType.JPG);
        grayBitmap.getGraphics().encodeFile(grayBitmap, file, IGraphics.IImageFormat.JPEG, pctx.getHintCompressionQuality());
        grayBitmap.destroy();

        // The merged mask keeps a0's reference and a new file; it is not put into the production
        // cache.
        TxtAlphaMask result = new TxtAlphaMask();
        result.setRefObject(a0.getRefObject());
        result.setFile(file);

        Log.d(WDYPPM2OrderTxT.class, String.format("merged alpha masks (%s)+(%s)=(%s)", a0.toString(), a1.toString(), result.toString()));
        return result;
    }

    /**
     * Loads the project's teaser image and stores it as a PNG thumbnail. A failed load only logs a
     * warning, and any Exception inside is caught and logged, so no Exception leaves this method;
     * a null project adds nothing.
     */
    public static void setProjectThumbnail(TxTDocument txTDocument, ProducerContext pctx) throws Exception {
        try {
            if (pctx.getProject() != null) {
                Result<IBitmap, DecErr> bitmap = pctx.getProject().loadExtraImage(CWProject.EXTRA_IMAGE_TEASER_ID);
                if (bitmap.isOk()) {
                    File file = pctx.newFile(ProducerContext.FileType.PNG);
                    SkiaGraphics.getInstance().encodeFile(bitmap.get(), file, IGraphics.IImageFormat.PNG, pctx.getHintCompressionQuality());
                    TxTThumbnail txTThumbnail = new TxTThumbnail(file);
                    txTDocument.setThumbnail(txTThumbnail);
                } else {
                    LoggerFactory.getLogger(WDYPPM2OrderTxT.class).warn("not able to load preview for " + pctx.getProject().getId());
                }
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(WDYPPM2OrderTxT.class).warn("not able to load preview for " + pctx.getProject().getId(), e);
        }
    }

    /**
     * produceProjectFile reports failure as null, which only logs a warning; only an
     * OutOfMemoryError is rethrown, wrapped as a checked Exception.
     */
    public static void setProjectMetaFile(TxTDocument txTDocument, ProducerContext pctx) throws Exception {
        try {
            TxTMetafile metafile = produceProjectFile(pctx);
            if (metafile == null) {
                LoggerFactory.getLogger(WDYPPM2OrderTxT.class.getSimpleName()).warn("not able to add project-meta-file");
            } else {
                txTDocument.setMetafile(metafile);
            }
        } catch (OutOfMemoryError e) {
            throw new Exception("OOM on setting project metafile", e);
        }
    }

    /**
     * Exports the whole project into a fresh RCWX file from the context and wraps it as the
     * metafile. An export error or any thrown Exception gives null.
     */
    private static TxTMetafile produceProjectFile(ProducerContext pctx) {
        try {
            CWProject<?> project = pctx.getProject();
            File f = pctx.newFile(ProducerContext.FileType.RCWX);
            Result<None, DSErr> export = project.getProjects().exportRCWX(project.getId(), f);
            // The error is logged before the check, and get() is only reached on success.
            export.logErr();
            if (export.hasErr()) {
                return null;
            }
            export.get();
            return new TxTMetafile(f);
        } catch (Exception e) {
            LoggerFactory.getLogger(WDYPPM2OrderTxT.class.getSimpleName()).error("not able to add project-meta-file", e);
            return null;
        }
    }

    /**
     * Analyses recursively all visible areas and returns a list of addons in supplement format which
     * must be aggregated before returning.
     */
    public static List<TxTSupplement> produceAreaSupplements(Group g) {
        ArrayList<TxTSupplement> txTSupplements = new ArrayList<>();
        // Invisible areas are skipped here as well as inside the Area overload, and the group's
        // totals are aggregated once more over the per-area results.
        for (Area a : g.getSortedAreas()) {
            if (!a.isVisible()) {
                continue;
            }
            txTSupplements.addAll(produceAreaSupplements(a));
        }
        return aggregateSupplements(txTSupplements);
    }

    /**
     * Analyses recursively all visible areas and returns a list of addons in supplement format which
     * must be aggregated before returning.
     */
    public static List<TxTSupplement> produceAreaSupplements(ProjectDocument pd) {
        ArrayList<TxTSupplement> txTSupplements = new ArrayList<>();
        // No visibility filter is applied at this level, but the Area overload returns an empty
        // list for invisible areas, so hidden areas still add nothing.
        for (Group g : pd.getGroups()) {
            for (Area a : g.getSortedAreas()) {
                txTSupplements.addAll(produceAreaSupplements(a));
            }
        }
        return aggregateSupplements(txTSupplements);
    }

    /**
     * Each add-on marker on a visible area becomes one supplement with quantity 1. The marker text
     * must parse as an int, otherwise NumberFormatException is thrown.
     */
    public static List<TxTSupplement> produceAreaSupplements(Area a) {
        ArrayList<TxTSupplement> txTSupplements = new ArrayList<>();
        if (!a.isVisible()) {
            return txTSupplements;
        }
        Markers.MarkerSet<String> markerSet = a.getMarkers().get(Markers.Namespace.ADDONS);
        for (String marker : markerSet) {
            int articleId = Integer.parseInt(marker);
            TxTSupplement txTSupplement = new TxTSupplement();
            txTSupplement.setArticleId(articleId);
            txTSupplement.setQuantity(1);
            txTSupplements.add(txTSupplement);
        }
        return aggregateSupplements(txTSupplements);
    }


    /**
     * If a single supplement was ordered multiple times (e.g. because it is featured by multiple areas) the
     * amount must be aggregated
     */
    public static List<TxTSupplement> aggregateSupplements(List<TxTSupplement> in) {
        // A TreeMap keyed by article id makes the result sorted by ascending id. The first
        // supplement seen for an id is kept and its quantity is increased in place, so the input
        // objects are modified. Example: [a7 q1, a3 q1, a7 q1] gives [a3 q1, a7 q2].
        TreeMap<Integer,TxTSupplement> map = new TreeMap<>();
        for (TxTSupplement supplement : in) {
            TxTSupplement existing = map.get(supplement.getArticleId());
            if (existing == null) {
                map.put(supplement.getArticleId(),supplement);
            }else {
                existing.setQuantity(existing.getQuantity()+supplement.getQuantity());
                // we don't have to reput as it is currently the same reference
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * @return true if the area intersects the given bounds including shrinking by two (?) so take that result with care! If false is returned a warning is logged
     */
    protected static boolean areaIntersects(Area area, RectF bounds, boolean includeBorders, boolean includeDecorations) {
        // Same shrink-by-2 test as in produceBackground, but the flags decide whether the
        // projected outline includes the border and decoration extents; a miss logs a warning, so
        // calls with different flags may log the same area more than once.
        RectPointsF r = new RectPointsF();
        UtilWDYPPM.calculateProjection(area, r, includeBorders, includeDecorations);

        RectF b = new RectF(bounds);
        b.left += 2;
        b.top += 2;
        b.right -= 2;
        b.bottom -= 2;

        if (!r.intersects(b)) {
            LoggerFactory.getLogger(WDYPPM2OrderTxT.class).warn("will not produce {} as it is not in the given bounds ({}) ", area.getId(), bounds);
            return false;
        }
        return true;
    }

    /**
     * Alpha masks are excluded explicitly, so a list that holds only masks or PDFs returns false;
     * a null list also returns false.
     */
    protected boolean containsTxtImage(List<TxTObject> list) {
        if (list == null) {
            return false;
        }
        for (TxTObject txTObject : list) {
            if (txTObject instanceof TxTImage && !(txTObject instanceof TxtAlphaMask)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Based on the produced objects, the processed area definition and the border/decoration settings this
     * produces the xtci elements (such as optional masks for image, border default images...).
     * The bounds check is only around the object
     *
     * @return the XML-TCI areas or null, object's z-position is already assigned
     */
    protected List<TxTObject> produceArtificalXTCIAreas(ProducerContext pctx, Area area, RectF absClipBounds, RectF absPageBounds, RefInt zcounter, List<TxTObject> generatedObjects) throws Exception {

        // even for strange alignments we yet check the bounds by the absolute clip bounds
        if (!areaIntersects(area, absClipBounds, true, true)) {
            // This first test uses the widest outline, with borders and decorations included; when
            // even that misses, nothing artificial is produced and null is returned.
            return null;
        }

        // The offsets move absolute coordinates onto the page. Example: page left 0 and clip left
        // 2100 give dx -2100, so an area at left 2500 lands at 400 on the page.
        float dx = -absPageBounds.left - absClipBounds.left;
        float dy = -absPageBounds.top - absClipBounds.top;

        List<TxTObject> txTObjects = new ArrayList<>();

        // produce border
        if (area.hasAbstraction(AreaBorder.class)) {
            if (areaIntersects(area, absClipBounds, true, false)) { // no decoration!
                TxTObject imgElement = produceAreaBorder(pctx, area, area.getAbstraction(AreaBorder.class), dx, dy, zcounter.incrementAndGet());
                if (imgElement != null) {
                    txTObjects.add(imgElement);
                }
            }
        } else if (area.hasAbstraction(AreaDrawing.class)) {
            // the border of a drawing is defined by its entangled clipping area
            Area drawingClippingArea = getDrawingClippingArea(area);
            if (drawingClippingArea != null) {
                if (drawingClippingArea.hasAbstraction(AreaBorder.class)) {
                    TxTObject imgElement = produceAreaBorder(pctx, drawingClippingArea, drawingClippingArea.getAbstraction(AreaBorder.class), dx, dy, zcounter.incrementAndGet());
                    if (imgElement != null) {
                        txTObjects.add(imgElement);
                    }
                }
            } else {
                Log.e(WDYPPM2OrderTxT.class, "Found orphaned drawing");
            }
        }

        // produce mask as image mask or fill (but use never in combination)
        if (area.hasAbstraction(AreaDecoration.class) && areaIntersects(area, absClipBounds, false, true)) {
            AreaDecoration decoration = area.getAbstraction(AreaDecoration.class);
            Id maskDecoration = decoration.getMask();

            if (maskDecoration != null && containsTxtImage(generatedObjects)) { // we got an mask and generated an image

                if (!area.hasAbstraction(AreaImage.class)) {
                    throw new NotYetImplementedException("masks only supported for images");
                }

                AreaImage img = area.getAbstraction(AreaImage.class);
                if (img.isEmpty()) {
                    // plain fill mask
                } else {
                    //image mask
                    TxtAlphaMask txTAlphaMask = produceAlphaMask(pctx, area, maskDecoration, dx, dy, zcounter.incrementAndGet());
                    if (txTAlphaMask != null) {
                        txTObjects.add(txTAlphaMask);
                    }
                }
            }

            // An overlay is produced from the decoration independently of the mask. It is rendered
            // as a PDF into the rectangle enlarged for the decoration, keeping the area's
            // rotation, and gets the next z value.
            Id overlay = decoration.getOverlay();
            if (overlay != null) {
                if (areaIntersects(area, absClipBounds, false, true)) {
                    // decorations only against the decoration
                    de.brilaro.cewe.wdyppm.v1.Rect enlarged = UtilEditor.enlargeForDecoration(area, new de.brilaro.cewe.wdyppm.v1.Rect(area.getLeft(), area.getTop(), area.getLeft() + area.getWidth(), area.getTop() + area.getHeight()));

                    TxTPDF txTPDF = produceSVGRect(pctx, enlarged, area.getRotation(), overlay, dx, dy, zcounter.incrementAndGet(), area);
                    if (txTPDF != null) {
                        txTObjects.add(txTPDF);
                    }
                }
            }
        }

        // The result can be empty but not null once the first bounds test passes;
        // convertGenericPage adds it only when it is non-empty.
        return txTObjects;
    }

    protected TxtAlphaMask produceAlphaMask(ProducerContext pctx, Area area, Id image, float dx, float dy, int zcounter) throws Exception {

        // The key combines the area's intrinsic hash, the integer dots per millimetre and a fixed
        // number. That number makes it differ from the key produceImage computes from the same
        // area and density.
        HashCalculator hashCalculator = Objects.getHashCalculator();
        area.hashIntrinsic(hashCalculator);
        hashCalculator.update(pctx.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue());
        hashCalculator.update(-592914102);
        String key = hashCalculator.getHash();


        LoggerFactory.getLogger(getClass()).info("produceAlphaMask: {} referring to {} ({})", area.getId(), image, key);

        {
            // re-use cached value
            if (pctx.getProductionCache().containsKey(key)) {
                // On a cache hit, only the file is reused; the reference comes from this area's id
                // hash, so areas with identical content share one file but keep their own links.
                TxTObject cachedEntry = pctx.getProductionCache().get(key);
                TxtAlphaMask cachedMask = new TxtAlphaMask();
                cachedMask.setFile(cachedEntry.getFile());
                cachedMask.setRefObject(area.getId().hashCode());
                XTCIFulfillmentProcessor.AreaProducerProgress progress =
                        new XTCIFulfillmentProcessor.AreaProducerProgress(pctx.getProject().getId());
                progress.setProducedArea(cachedEntry.getFile(), area.getId());
                pctx.notifyProgress(progress);
                LoggerFactory.getLogger(getClass()).info("produceAlphaMask success: {} from cache", area.getId());

                return cachedMask;
            }
        }

        ProjectDocument pd = (ProjectDocument) pctx.getProject().getModel().get();
        float overscale = pctx.getHintOverscale();


        if (pctx.getProductionDensity() == null) {
            throw new RuntimeException("the current context does not provide a productionDensity. This is the callers fault.");
        }

        // Area units are tenths of a millimetre, hence the division by 10. Example: 12 dots/mm
        // with overscale 1 gives 1.2 pixels per unit, so a 1000x500 area needs a 1200x600 mask.
        float scale = (float) pctx.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue() * overscale / 10f;


        // Truncation to int can give 0 for very small areas, and such masks are skipped with a
        // warning and a null result.
        int pixelHeight = (int) (area.getHeight() * scale);
        int pixelWidth = (int) (area.getWidth() * scale);

        if (pixelHeight <= 0) {
            logger.warn("produceAlphaMask: height of the img is invalid: " + pixelHeight);
            return null;
        }
        if (pixelWidth <= 0) {
            logger.warn("produceAlphaMask: width of the img is invalid: " + pixelWidth);
            return null;
        }

        TxtAlphaMask result = new TxtAlphaMask();
        // The reference is the area id hash, the same value produceImage stores as the image's
        // unique id, which is how convertGenericPage later finds masks that belong together.
        result.setRefObject(area.getId().hashCode());


        IGraphics g = SkiaGraphics.getInstance();

        // A parse failure becomes a DSErr, and assertOk turns any error into an exception before
        // rendering starts.
        Result<SVG, DSErr> svgResult = DS.read(pctx.getVFSPool(), image, inputStream -> {
            final SVG svg;
            try {
                svg = SVG.getFromInputStream(inputStream);
            } catch (SVGParseException e) {
                return Result.err(DSErr.auto(e));
            }
            return Result.ok(svg);
        });

        svgResult.assertOk();

        Bitmap androidBitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(androidBitmap);
        SVG abstractionSvg = svgResult.get();

        // scale the document to the target pixel size
        float hScale = pixelWidth * 1f / abstractionSvg.getDocumentWidth();
        float vScale = pixelHeight * 1f / abstractionSvg.getDocumentHeight();
        canvas.scale(hScale, vScale);
        svgResult.get().renderToCanvas(canvas);

        // now we have the pixels of the alpha mask in androidBitmap, but we have to convert to
        // black and white bitmap in the next step

        // first we draw the rendered mask onto a white background
        Bitmap whiteMaskBitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
        whiteMaskBitmap.eraseColor(Color.WHITE);
        Paint copyPaint = new Paint();
        copyPaint.setFilterBitmap(false);
        Canvas whiteCanvas = new Canvas(whiteMaskBitmap);
        whiteCanvas.drawBitmap(androidBitmap, 0, 0, copyPaint);

        // now we invert the colors of the whiteMaskBitmap into an opaque mask
        Paint invertPaint = new Paint();
        // Each colour channel becomes 255 minus its value and alpha is forced to 255. Untouched
        // white becomes black, a black shape becomes white, and a channel value of 200 becomes 55.
        invertPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(
                new float[] {
                        -1,  0,  0, 0, 255,
                        0, -1,  0, 0, 255,
                        0,  0, -1, 0, 255,
                        0,  0,  0, 0, 255
        })));
        // The first bitmap is cleared and reused as the target of the inversion, so only one extra
        // bitmap exists at a time.
        androidBitmap.eraseColor(Color.TRANSPARENT);
        Canvas invertCanvas = new Canvas(androidBitmap);
        invertCanvas.drawBitmap(whiteMaskBitmap, 0, 0, invertPaint);
        whiteMaskBitmap.recycle();

        // the android bitmap wrapper is looked up by reflection
        Class<?> androidBitmapClass = Class.forName("de.brilaro.wdg.android.AndroidBitmap");
        IBitmap wrappedBitmap = (IBitmap) androidBitmapClass.getDeclaredMethod("wrap", Class.forName("android.graphics.Bitmap"))
                .invoke(androidBitmapClass, androidBitmap);

        // The pixels are copied into a bitmap owned by the Skia graphics instance, so the wrapper
        // and the platform bitmap can be released right after.
        IBitmap bitmap = UtilBitmap.copy(g, wrappedBitmap);
        wrappedBitmap.destroy();
        androidBitmap.recycle();

        IBitmap grayBitmap = g.createBitmap(pixelWidth, pixelHeight, PixelFormat.GRAY8);
        UtilBitmap.convertPixelFormat(bitmap, grayBitmap);
        bitmap.destroy();

        // The JPEG quality is fixed at 95 here, whereas images use the context's compression
        // quality.
        File maskFile = pctx.newFile(ProducerContext.FileType.JPG); // jpg avoid heavy and useless alpha channels
        result.setFile(maskFile);
        grayBitmap.getGraphics().encodeFile(grayBitmap, result.getFile(), IGraphics.IImageFormat.JPEG, 95);

        LoggerFactory.getLogger(getClass()).info("produceAlphaMask success: {}", area.getId());
        grayBitmap.destroy();

        return result;
    }

    /**
     * Produce the normal areas, which pattern matches the normal simple rectangular areas. Note that we initially
     * calculate the single area bounds here, which must intersect with the absolute page bounds.
     *
     * @return the generated array if possible otherwise null (maybe empty)
     */
    protected List<TxTObject> produceNormalArea(ProducerContext pctx, Area area, RectF absClipBounds, RectF absPageBounds, int zcounter, PdfDocument.Page pdfPage, RefinementType refinementType) throws Exception {

        // Normal areas are tested by their plain outline; a miss returns null, which
        // convertGenericPage logs as not producible.
        if (!areaIntersects(area, absClipBounds, false, false)) {
            return null;
        }

        float dx = -absPageBounds.left - absClipBounds.left;
        float dy = -absPageBounds.top - absClipBounds.top;

        switch (area.getType()) {
            case Html: {
                // Arrays.asList wraps a possibly null producer result into a one-element list
                // holding null, which is why convertGenericPage also checks the first element for
                // null.
                return Arrays.asList(produceHTML(pctx, area.getAbstraction(AreaHtml.class), dx, dy, zcounter, pdfPage, refinementType));
            }
            // Address text areas, production backgrounds and the artwork types produce nothing
            // here and return null.
            case HtmlWithAddress:
                return null;
            case Image: {
                AreaImage img = area.getAbstraction(AreaImage.class);
                // Image areas take one of three routes: a video QR code, alternative referenced
                // content marked on the area, or a rendered image that may come with an alpha
                // mask.
                if (isQRCodeForVideo(img)) {
                    return Arrays.asList(produceVideoAsQRCode(pctx, img, getAreaVideoFromQRCode(img), dx, dy, zcounter));
                } else if (img.getArea().getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize() > 0) {
                    return Arrays.asList(produceAlternativeContentAsPDF(pctx.getCWResources(), img.getArea(), dx, dy, zcounter));

                } else {
                    return produceImage(pctx, img, dx, dy, zcounter);
                }
            }
            case SVG:
                // Plain SVG areas become PDFs, while calendarium areas stay SVG files through
                // produceSVG.
                return Arrays.asList(produceSVGasPDF(pctx,area.getAbstraction(AreaSVG.class), dx, dy, zcounter));
            case SVGCalendarium:
                return Arrays.asList(produceSVG(pctx,area.getAbstraction(AreaSVGCalendarium.class), dx, dy, zcounter));
            case ProductionBackground:
                return null;
            case Drawing:
                // The clipping area may be null, and produceDrawingAsPDF then returns null.
                return Arrays.asList(produceDrawingAsPDF(pctx,area.getAbstraction(AreaDrawing.class), getDrawingClippingArea(area), dx, dy, zcounter));
            case SVGArtwork:
            case ImageArtwork:
                // area is already filtered by above method, so we can be sure here, that it is not considering artworks
                return null;
            default:
                // Any area type not listed fails the whole page with IllegalArgumentException.
                throw new IllegalArgumentException("not supported " + area.getType());
        }
    }

    private Area getDrawingClippingArea(Area area) {
        // For each entangled id on the drawing, the sibling areas of its group are scanned in
        // sorted order; the first other area carrying the same id is returned, and the drawing
        // itself is skipped by comparing ids.
        Markers.MarkerSet<String> entangled = area.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED);
        for (String uuid : entangled) {
            for (Area otherArea : area.getParentGroup().getSortedAreas()) {
                Markers.MarkerSet<String> meta = otherArea.getMarkers().get(Markers.Namespace.AREA_SET_ENTANGLED);
                if (meta.has(uuid) && !otherArea.getId().equals(area.getId())) { // find the other guy
                    return otherArea;
                }
            }
        }
        LoggerFactory.getLogger(getClass()).warn("cannot find a clipping entangled area for the drawing " + area.getId());
        // if they are currently unlinked -> no border
        return null;
    }

    protected boolean isQRCodeForVideo(AreaImage img) {

        // A video QR code is recognised only by its AREA_SUBTYPE marker, not by its image content.
        Markers.MarkerSet<AreaSubType> subs = img.getArea().getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class);
        if (subs.has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE)) {
            return true;
        }
        return false;
    }

    protected PropertiesVideo getAreaVideoFromQRCode(AreaImage img) {

        ProjectDocument pd = img.getArea().getParentDocument();
        String uuid = "";

        Markers.MarkerSet<String> ms = img.getArea().getMarkers().get(Markers.Namespace.AREA_SET_META);
        Markers.MarkerSet<String> msSetMeta = img.getArea().getMarkers().get(Markers.Namespace.AREA_SET_META);

        // Exactly one AREA_SET_META id is required. With none or several, an
        // IllegalArgumentException is thrown that lists the ids found.
        if (msSetMeta.getSize() == 0) {
            throw new IllegalArgumentException("the given qrcode '" + img.getArea().getId() + "' must belong to exact one loose area set, but does not have any at all.");
        } else if (msSetMeta.getSize() > 1) {
            for (String s : ms) {
                uuid += s + ",";
            }
            throw new IllegalArgumentException("the given qrcode '" + img.getArea().getId() + "' must belong to exact one loose area set, but has: " + uuid);

        } else {
            uuid = ms.iterator().next();
        }

        // The first video property whose area set id equals the QR code's id is returned; no match
        // throws IllegalArgumentException.
        List<PropertiesVideo> videos = pd.getProperties(PropertiesVideo.class);
        for (PropertiesVideo video : videos) {
            if (video.getAreaSetMeta().equals(uuid)) {
                return video;
            }
        }

        throw new IllegalArgumentException("the given qrcode refers to the AREA_SET_META " + uuid + " which is not connected to any PropertiesVideo");
    }

    /**
     * Wraps the platform canvas of a PDF page into the library's ICanvas through a constructor
     * looked up by name; any failure becomes a RuntimeException. Drawing on the result writes into
     * the page, so it must happen before finishPage.
     */
    private ICanvas androidPDFCanvas(PdfDocument.Page pdfPage) {
        try {
            Class<?> clazz = Class.forName("de.brilaro.wdg.android.AndroidCanvas");
            Constructor<?> constructor = clazz.getDeclaredConstructor(Canvas.class);
            return (ICanvas) constructor.newInstance(pdfPage.getCanvas());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void validatePdfHasNoEmbeddedEmojis(File file, Area area) throws IOException {
        // only large files are checked
        if (file.length() < 7000000L) {
            return;
        }

        // The PDF is read as text lines, and the first line with "/FontName" followed later on the
        // same line by "Emoji" raises ProductionEmojiEmbeddingFailedException for the area.
        Pattern pattern = Pattern.compile("/FontName.*Emoji");
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            for (String line; (line = br.readLine()) != null;) {
                final Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    String message = "area " + area.getId() + " contains an emoji that could not " +
                            "be embedded properly into PDF file.";
                    LoggerFactory.getLogger(WDYPPM2OrderTxT.class).warn(message);
                    throw new ProductionEmojiEmbeddingFailedException(area, message);
                }
            }
        }
    }

    /**
     * Writes the complete document and closes the stream; the document itself stays open, and
     * callers close it.
     */
    private static void savePdfToFile(PdfDocument document, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        }
    }


    /**
     * produces and returns the converted pdf file
     */
    protected TxTPDF produceDrawingAsPDF(ProducerContext pctx, AreaDrawing areaDrawing, Area area, float dx, float dy, int zcounter) throws IOException {
        // Without a drawing reference or a clipping area, the method returns null with a warning,
        // and produceNormalArea passes that null on inside a one-element list.
        if (areaDrawing.getDrawing() == null) {
            logger.warn("areaDrawing " + areaDrawing.getArea().getId() + " has no uri, cannot produce that");
            return null;
        }

        if (area == null) {
            logger.warn("areaDrawing [@Jordan & @Taylor]: I cannot produce an AreaDrawing without its clipping/entangled area. Affected area is {}. This area is ignored and will not be produced!", areaDrawing.getArea().getId());
            return null;
        }

        // The key uses only the drawing area's intrinsic hash, without density, so equal drawings
        // reuse one PDF at any production density.
        HashCalculator hc = Objects.getHashCalculator();
        areaDrawing.getArea().hashIntrinsic(hc);
        String key = hc.getHash();

        if (pctx.getProductionCache().containsKey(key)) { // avoid creating it again
            TxTObject txTObject = pctx.getProductionCache().get(key);
            TxTPDF tpdf = new TxTPDF();
            relocate(areaDrawing.getArea(), tpdf, dy, dx, zcounter);
            tpdf.setFile(txTObject.getFile());

            LoggerFactory.getLogger(getClass()).info("produceDrawingAsPDF success: {} from cache", areaDrawing.getArea().getId());
            return tpdf;
        }

        LoggerFactory.getLogger(getClass()).info("produceDrawingAsPDF: {}", areaDrawing.getArea().getId());

        File tmpFile = pctx.newFile(ProducerContext.FileType.PDF);

        TxTPDF tpdf = new TxTPDF();
        relocate(areaDrawing.getArea(), tpdf, dy, dx, zcounter);
        // conversion of entity to renderobject
        RDrawing r = (RDrawing) WDYPPM2Render.convert((CWProject) pctx.getProject(), areaDrawing.getArea());
        RObject rObject = WDYPPM2Render.convert((CWProject) pctx.getProject(), area);

        //calculate width/height of the pdf page

        float widthFloat = (r.getWidth() * 0.28352708F);
        float heightFloat = (r.getHeight() * 0.28352708F);

        // render drawing
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int)widthFloat,
                (int)heightFloat, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        // Render failures become an IOException, and the page is finished in finally so the
        // document can still be closed.
        try {
            RE_DrawingProduction drawingRenderer = new RE_DrawingProduction();
            float density = 0.28352708F;
            drawingRenderer.render(androidPDFCanvas(page), r, density, rObject, pctx.getVFSPool());
        } catch (Exception ex) {
            throw new IOException("failed to render drawing", ex);
        } finally {
            document.finishPage(page);
        }

        // The document is closed even when writing the file fails.
        try {
            savePdfToFile(document, tmpFile);
        } finally {
            document.close();
        }

        tpdf.setFile(tmpFile);
        LoggerFactory.getLogger(getClass()).info("produceDrawingAsPDF success: {}", areaDrawing.getArea().getId());
        return tpdf;
    }


    /**
     * Resolves referenced design content for an area. Exactly one content marker is required, and
     * its key selects the PropertiesReferencedContent that gives the file path and content id. The
     * article stays null for price class "00" and otherwise comes from the stored article id or
     * from an add-on search.
     */
    public static TxTContent produceAlternativeContentAsPDF(CWResources cwr, Area area, float dx, float dy, int zcounter) {
        Markers.MarkerSet<String> m = area.getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT);
        if (m.getSize() != 1) {
            LoggerFactory.getLogger(WDYPPM2OrderTxT.class).error("Area has wrong content-marker count: " + area.getId());
            throw new RuntimeException("Area has wrong content-marker count: " + area.getId());
        }
        String contentKey = m.iterator().next();
        PropertiesReferencedContent pr = area.getParentDocument().getProperties(PropertiesReferencedContent.class, contentKey);
        TxTContent c = new TxTContent();
        c.setFile(new File(pr.getContentPath()));
        c.setContentId(pr.getContentId());
        relocate(area, c, dy, dx, zcounter);
        // articleAddOn records the add-on in use: in the search it is set to every add-on visited,
        // and in the bought case it is the add-on looked up by id.
        AddOn articleAddOn = null;

        // no article set, so we need to find out
        if (pr.getArticleId() == null || pr.getArticleId() == 0) {

            if (pr.getPriceClass() == null) {
                throw new RuntimeException("PropertiesReferencedContent is missing too much data: " + contentKey);
            } else if (pr.getPriceClass().equals("00")) {
                // price class 00 has no article
                c.setArticleId(null);
                return c;
            } else {
                try {
                    // the addon is looked up by the article of the surrounding product
                    int articleId = area.getParentDocument().getArticleIdAsInt();

                    {
                        Integer addonId = null;
                        // The first add-on of the product's design-content add-ons whose product
                        // class equals the price class and that links back to the product article
                        // wins. Example: price class "01", product 5000, add-ons [A class "02", B
                        // class "01" linking 4000 and 5000] gives B's id.
                        for (AddOn addOn : cwr.getArticleProvider().getAddOnsByArticle(articleId, AddonCategory.DesignContent)) {
                            articleAddOn = addOn;
                            if (pr.getPriceClass().equals(addOn.getProductClass())) {
                                for (IDObject linkedArticle : addOn.getLinkedArticles().getLinkedArticles()) {
                                    if (linkedArticle.getId() == articleId) {
                                        addonId = addOn.getId();
                                        break;
                                    }
                                }
                            }
                            if (addonId != null) {
                                break;
                            }
                        }

                        if (addonId == null) {
                            throw new RuntimeException("No matching addon for refContent: " + contentKey);
                        } else {
                            c.setArticleId(addonId);
                        }
                    }
                } catch (EntityNotFoundException e) {
                    throw new RuntimeException("Cannot lookup missing data for ref-content: " + contentKey, e);
                }

            }
        }
        // article set -> article was bought!
        else {
            // With a stored article, the add-on is only looked up to confirm it exists; the id put
            // on the content is the stored one.
            c.setArticleId(pr.getArticleId());
            try {
                articleAddOn = cwr.getArticleProvider().getAddOnById(pr.getArticleId());
            } catch (EntityNotFoundException e) {
                throw new RuntimeException("Addon not found for refContent: " + contentKey, e);

            }
        }

        // Reached only in the search and stored-article cases, where articleAddOn is set before
        // this point or an exception has been thrown already.
        if (articleAddOn == null) {
            throw new RuntimeException("articleAddOn not set -> broken code!");
        }
        return c;
    }

    protected TxTVideo produceVideoAsQRCode(ProducerContext pctx, AreaImage areaImage, PropertiesVideo propertiesVideo, float dx, float dy, int zCounter) throws IOException {
        // A missing or empty video reference yields null.
        if (propertiesVideo.getVideoURI() == null || propertiesVideo.getVideoURI().toString().isEmpty()) {
            logger.warn("propertiesVideo declared by qrCode " + areaImage.getArea().getId() + " has no uri, cannot produce that");
            return null;
        }

        // we can reuse an already generated video
        HashCalculator hc = Objects.getHashCalculator();
        hc.update(propertiesVideo.getVideoURI().toString());
        hc.update(propertiesVideo.getMaxQuadraticSize());
        hc.update(propertiesVideo.getTranscode());
        hc.update(propertiesVideo.getTargetBitrate());
        String key = hc.getHash();

        // A cache hit only supplies the splits further down; a new TxTVideo is still built for
        // this area and put back into the cache under the same key.
        TxTObject txTObject = (TxTVideo) pctx.getProductionCache().get(key);
        if (txTObject != null) {
            LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode found reusable rendered video: {}&{} from cache", areaImage.getArea().getId(), areaImage.getArea().getId());
        }

        LoggerFactory.getLogger(getClass()).info("processing video: {}", propertiesVideo.getVideoURI());

        Id videoURI = propertiesVideo.getVideoURI();
        // The shown name gets an extension when it has none: the one from the reference's last
        // segment, or ".mp4". Example: name "holiday" with last segment "clip.mov" gives
        // "holiday.mov".
        String videoName = pctx.getName(videoURI);
        if (videoName.indexOf('.') < 0) {
            int pos = videoURI.getLastSegment().lastIndexOf('.');
            if (pos >= 0) {
                // copy extension
                videoName += videoURI.getLastSegment().substring(pos);
            } else {
                // assume default mp4
                videoName += ".mp4";
            }
        }


        // Area width and height are used only to reject empty QR areas here; the video size comes
        // from the video itself.
        int height = (int) (areaImage.getArea().getHeight());
        int width = (int) (areaImage.getArea().getWidth());

        if (height <= 0) {
            logger.warn("produceVideoAsQRCode: height of the vid is invalid: " + height);
            return null;
        }
        if (width <= 0) {
            logger.warn("produceVideoAsQRCode: width of the vid is invalid: " + width);
            return null;
        }

        Splits mediaFile;

        if (txTObject != null) {
            LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: reusing splits");
            mediaFile = txTObject.getSplits();
        } else {
            Id thumbnailURI;
            // The thumbnail shown in progress is the preview reference if present, else the image
            // of the first meta area, else the video reference itself.
            Area meta = getFirstMetaArea(areaImage.getArea());
            if (propertiesVideo.getPreviewURI() != null) {
                thumbnailURI = propertiesVideo.getPreviewURI();
            } else if (meta != null && meta.hasAbstraction(AreaImage.class)) {
                thumbnailURI = meta.getAbstraction(AreaImage.class).getImage();
            } else {
                thumbnailURI = videoURI;
            }
            XTCIFulfillmentProcessor.VideoProducerProgress pprogress;
            pprogress = new XTCIFulfillmentProcessor.VideoProducerProgress(pctx.getProject().getId())
                    .setVideoUri(thumbnailURI);
            pprogress.setCurrentStage(XTCIFulfillmentProcessor.PurchaseProgressStage.PREPARE);
            try {
                if (propertiesVideo.getTranscode()) {
                    File source = DS.provideLocalFile(pctx.getVFSPool(), videoURI);
                    VideoRecoder videoRecoder = MediaFileFactory.createVideoRecoder(source);
                    LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: transcoding using {}", videoRecoder);
                    VideoRecoder.VideoCodecOptionsBuilder optionBuilder = videoRecoder.createOptionsBuilder();
                    WDYPPM2OrderTxT.StreamConfiguration streamConfig = determineVideoConfig(videoRecoder);
                    optionBuilder.setAudioCodec(streamConfig.audio);
                    optionBuilder.setVideoCodec(streamConfig.video);
                    optionBuilder.setContainer(streamConfig.format);
                    // MPEG4 gets min, average and max all equal to the target; other codecs get a
                    // range of 1000 either side. Example: target 2,000,000 gives 1,999,000 to
                    // 2,001,000.
                    if (streamConfig.video == VideoRecoder.Codec.MPEG4) {
                        optionBuilder.setMinimumBitrate(propertiesVideo.getTargetBitrate());
                        optionBuilder.setAverageBitrate(propertiesVideo.getTargetBitrate());
                        optionBuilder.setMaximumBitrate(propertiesVideo.getTargetBitrate());
                    } else {
                        // other codecs get a small range around the target bitrate
                        optionBuilder.setMinimumBitrate(propertiesVideo.getTargetBitrate() - 1000);
                        optionBuilder.setAverageBitrate(propertiesVideo.getTargetBitrate());
                        optionBuilder.setMaximumBitrate(propertiesVideo.getTargetBitrate() + 1000);
                    }
                    //getting FRAME_RATE

                    VideoInfo videoInfo = VideoCreatorQueue.decodeVideoInfo(pctx.getVFSPool(), videoURI).get();
                    // The frame rate is capped at 30 and truncated to int: 25 stays 25, 60 becomes
                    // 30, and 29.97 becomes 29.
                    int frame_rate = 30; //standard frame rate
                    //update frame-rate if video's frame rate is less than 30
                    if (videoInfo.getFramesPerSecond() < 30) {
                        frame_rate = (int) videoInfo.getFramesPerSecond();
                    }
                    optionBuilder.setFramesPerSecond(frame_rate);

                    //getting size of the properties video
                    Scale scale = Scale.maxQuadratic(propertiesVideo.getMaxQuadraticSize());
                    //getting VIDEO_SIZE
                    Dimension maxDimension = nextValidSize(videoInfo.getUnrotatedSize(), scale.apply(videoInfo.getUnrotatedSize()));
                    //set size
                    optionBuilder.setMaxFrameWidth(maxDimension.getWidth());
                    optionBuilder.setMaxFrameHeight(maxDimension.getHeight());
                    VideoRecoder.VideoCodecOptions options = optionBuilder.build();

                    LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: min={}kbit/sec, avg={}kbit/sec, max={}kbit/sec, audio={}, video={}, container={}, fps={}, size={}",
                            options.getMinimumBitrate() / 1024, options.getAverageBitrate() / 1024, options.getMaximumBitrate() / 1024, options.getAudioCodec(),
                            options.getVideoCodec(), options.getContainer(), options.getFramesPerSecond(), maxDimension);
                    File dest = pctx.newFile(".mp4");

                    // Bits per second are file bytes times 8 divided by the length in whole
                    // seconds. A clip shorter than one second divides by zero, and the Throwable
                    // handler below then splits the original file.
                    long sourceBPS = (source.length() * 8) / videoInfo.getLength().getAs(Scalar.UnitTime.SECONDS).longValue();
                    double THRESHOLD = 1.2; // skip transcoding if the source is not more than 20 percent above the target bitrate
                    // Transcoding is skipped when 1.2 times the source rate is still below the
                    // target. Example: target 2,000,000 and source 1,500,000 give 1,800,000, so
                    // the original is split; a source of 1,800,000 gives 2,160,000 and is
                    // transcoded.
                    if ((sourceBPS * THRESHOLD) < propertiesVideo.getTargetBitrate()) {
                        LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: should recode, however detected that the source bitrate is lower, equal " +
                                "or less than 20% larger then the source bitrate ({}), hence ignoring", sourceBPS);
                        pprogress.setVideoUri(thumbnailURI);
                        mediaFile = pctx
                                .newSplitFile(videoURI, pprogress);
                    } else {
                        try {
                            // The callback reports whole percentages only when they change, and it
                            // forwards the context's interrupt flag to the recoder; interrupt()
                            // does nothing.
                            videoRecoder.recodeVideo(source.getAbsolutePath(), dest.getAbsolutePath(), options, new ProgressCallback<Float>() {
                                private int lastProgress = -1;

                                @Override
                                public void notifyProgress(Float fraction) {
                                    int aprogress = (int) (fraction * 100f);
                                    if (lastProgress != aprogress) {
                                        LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode video: {}%", lastProgress);
                                        lastProgress = (int) (fraction * 100f);
                                        pctx.notifyProgress(pprogress
                                                .setProgress(lastProgress));
                                    }
                                }

                                @Override
                                public boolean isInterrupted() {
                                    return pctx.isInterrupted();
                                }

                                @Override
                                public void interrupt() {
                                }
                            });
                        } catch (Exception e) {
                            throw new IOException(e);
                        }
                        LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: splitting transcoded video {}", dest);
                        // The transcoded file is wrapped as a data-source id and split without a
                        // progress object.
                        mediaFile = pctx.newSplitFile(VFS.wrap(dest), null);
                    }
                } else {
                    LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: splitting without transcoding, because it has been disabled.");
                    mediaFile = pctx.newSplitFile(videoURI, pprogress);
                }
            } catch (Throwable tex) {
                LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode: failed to transcode, thus ignoring and sending unencoded. Reason: ", tex);

                mediaFile = pctx
                        .newSplitFile(videoURI, pprogress);
            }
            pctx.notifyProgress(pprogress.setProgress(100));
        }

        // The file on the video object carries only the display name; the data travels in the
        // splits. The text becomes the readable source name when the data source can resolve it.
        TxTVideo ptxTVideo = new TxTVideo();
        relocate(areaImage.getArea(), ptxTVideo, dy, dx, zCounter);
        ptxTVideo.setFile(new File(videoName));
        ptxTVideo.setSplits(mediaFile);
        ptxTVideo.setText(videoName);
        Result<DTO, DSErr> vfs = DS.get(pctx.getVFSPool(), propertiesVideo.getVideoURI());
        vfs.ifOk(dto -> {
            ptxTVideo.setText(DS.getReadableName(dto));
            return Result.none();
        });

        TxTObject old = pctx.getProductionCache().put(key, ptxTVideo);
        if (old != null) {
            LoggerFactory.getLogger(getClass()).warn("produceVideo collision in production cache with key {} new file {}, old file {}", key, ptxTVideo.getFile(), old.getFile());
        }
        LoggerFactory.getLogger(getClass()).info("produceVideoAsQRCode success: {}&{} from {}", areaImage.getArea().getId(), areaImage.getArea().getId(), propertiesVideo.getVideoURI());
        return ptxTVideo;
    }

    // returns the first area marked as AREA_SET_META
    private Area getFirstMetaArea(Area area) {
        // Returns the first meta area, or null when there is none, which makes the thumbnail fall
        // back to the video reference.
        List<Area> metaAreas = UtilArea.getAllMetaAreas(area);
        if (metaAreas.isEmpty()) {
            return null;
        }
        return metaAreas.get(0);
    }

    private Dimension nextValidSize(Dimension videoDimension, Dimension dimension) {
        float dimensionWidth = (float) (dimension.getWidth());
        float dimensionHeight = (float) (dimension.getHeight());
        // The minimum sizes keep the aspect ratio: first width to at least 96, then height to at
        // least 64. Example: 100x50 has aspect 2 and becomes 128x64.
        if (dimensionWidth < 96) {
            float aspect = dimensionWidth / dimensionHeight;
            dimensionWidth = 96;
            dimensionHeight = dimensionWidth / aspect;
        }
        if (dimensionHeight < 64) {
            float aspect = dimensionWidth / dimensionHeight;
            dimensionHeight = 64;
            dimensionWidth = dimensionHeight * aspect;
        }
        // Each side is rounded down to the next multiple of 16; since 16 consecutive candidates
        // are tried, one always matches. Example: 1000x562.5 becomes 992x560.
        if (dimensionWidth % 16 != 0) {
            for (int candidateWidth = (int) dimensionWidth - 1; candidateWidth >= dimensionWidth - 16; candidateWidth--) {
                if (candidateWidth % 16 == 0) {
                    dimensionWidth = candidateWidth;
                    break;
                }
            }
        }
        if (dimensionHeight % 16 != 0) {
            for (int candidateHeight = (int) dimensionHeight - 1; candidateHeight >= dimensionHeight - 16; candidateHeight--) {
                if (candidateHeight % 16 == 0) {
                    dimensionHeight = candidateHeight;
                    break;
                }
            }
        }
        LoggerFactory.getLogger(getClass()).info("scaling video to {}x{} from {}x{}", dimensionWidth, dimensionHeight, videoDimension.getWidth(), videoDimension.getHeight());
        return new Dimension((int) dimensionWidth, (int) dimensionHeight);
    }

    /**
     * Immutable triple of the audio codec, video codec and container picked for one transcoding
     * run.
     */
    private static class StreamConfiguration {
        final VideoRecoder.Codec audio;
        final VideoRecoder.Codec video;
        final VideoRecoder.MediaContainerFormat format;

        public StreamConfiguration(VideoRecoder.Codec audio, VideoRecoder.Codec video, VideoRecoder.MediaContainerFormat format) {
            this.audio = audio;
            this.video = video;
            this.format = format;
        }
    }

    /**
     * Utility method to pick audio/video codecs and a container which is supported by the transcoder.
     * Prefers passthrough audio, then H264, then MPEG4 for video.
     */
    private StreamConfiguration determineVideoConfig(VideoRecoder videoRecoder) {
        // detect codecs
        VideoRecoder.Codec audioCodec;
        // Passthrough audio is preferred; otherwise the last audio codec in the set's iteration
        // order is used.
        if (videoRecoder.getCodecs().contains(VideoRecoder.Codec.PassthroughAudio)) {
            audioCodec = VideoRecoder.Codec.PassthroughAudio;
        } else {
            audioCodec = null;
            Set<VideoRecoder.Codec> codecs = videoRecoder.getCodecs();
            for (VideoRecoder.Codec codec : codecs) {
                if (codec.getType() == VideoRecoder.CodecType.Audio) {
                    audioCodec = codec;
                }
            }
        }

        // Video prefers H264, then MPEG4, otherwise the last video codec in iteration order; the
        // RuntimeExceptions below end in the fallback of produceVideoAsQRCode.
        VideoRecoder.Codec videoCodec = null;
        if (videoRecoder.getCodecs().contains(VideoRecoder.Codec.H264)) {
            videoCodec = VideoRecoder.Codec.H264;
        } else if (videoRecoder.getCodecs().contains(VideoRecoder.Codec.MPEG4)) {
            videoCodec = VideoRecoder.Codec.MPEG4;
        } else {
            Set<VideoRecoder.Codec> codecs = videoRecoder.getCodecs();
            for (VideoRecoder.Codec codec : codecs) {
                if (codec.getType() == VideoRecoder.CodecType.Video) {
                    videoCodec = codec;
                }
            }
        }
        if (audioCodec == null) {
            throw new RuntimeException("the transcoder does not support any audio codec");
        }
        if (videoCodec == null) {
            throw new RuntimeException("the transcoder does not support any video codec");
        }

        // detect common container
        VideoRecoder.MediaContainerFormat cformat;
        Set<VideoRecoder.MediaContainerFormat> audioCFormats = videoRecoder.getContainers(audioCodec);
        Set<VideoRecoder.MediaContainerFormat> videoCFormats = videoRecoder.getContainers(videoCodec);

        if (audioCFormats.size() == 0) {
            throw new RuntimeException("the transcoder does not support writing " + audioCodec + " into any container");
        }

        if (videoCFormats.size() == 0) {
            throw new RuntimeException("the transcoder does not support writing " + videoCodec + " into any container");
        }

        // MP4 is used when both codecs support it; otherwise the first container of the audio
        // codec must also accept the video codec, or the method throws.
        if (audioCFormats.contains(VideoRecoder.MediaContainerFormat.MP4) && videoCFormats.contains(VideoRecoder.MediaContainerFormat.MP4)) {
            cformat = VideoRecoder.MediaContainerFormat.MP4;
        } else {
            cformat = audioCFormats.iterator().next();
            if (!videoCFormats.contains(cformat)) {
                throw new RuntimeException("cannot choose a common container for " + audioCodec + " and " + videoCodec);
            }
        }
        return new StreamConfiguration(audioCodec, videoCodec, cformat);
    }

    protected TxTObject produceAreaBorder(ProducerContext pctx, Area area, AreaBorder areaBorder, float dx, float dy, int zcounter) throws Exception {
        // An area border without settings produces nothing.
        if (areaBorder.getBorderSettings() == null) {
            logger.warn("produceAreaBorder: " + area.getId() + " does not have a defined border");
            return null;
        }

        // The detached SVG area only carries the enlarged border geometry for sizing and
        // placement; it keeps the source area's z.
        Area bborder = area.getParentDocument().createDetachedArea(AreaType.SVG, area.getZ());
        bborder.setLeft(area.getLeft());
        bborder.setTop(area.getTop());
        bborder.setWidth(area.getWidth());
        bborder.setHeight(area.getHeight());
        bborder.setRotation(area.getRotation());

        LoggerFactory.getLogger(getClass()).info("produceAreaBorder: {}", area.getId());

        // The key is built from the area's intrinsic hash, the integer density and the text
        // "border", before the stroke offsets are applied.
        HashCalculator hashCalculator = Objects.getHashCalculator();
        area.hashIntrinsic(hashCalculator);
        hashCalculator.update(pctx.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue());
        hashCalculator.update("border");
        float xOffset = 0;
        float yOffset = 0;
        // For a colour stroke, the stroke width becomes the margin on each side, times 10 and
        // truncated. Example: width 1.5 gives 15, so a 400x300 area becomes 430x330.
        if (area.hasAbstraction(AreaBorder.class) && area.getAbstraction(AreaBorder.class).getBorderSettings() instanceof BorderColorStroke.BorderSettingsColorStroke) {
            BorderColorStroke.BorderSettingsColorStroke borderStroke = (BorderColorStroke.BorderSettingsColorStroke) area.getAbstraction(AreaBorder.class).getBorderSettings();
            xOffset = borderStroke.width().get();
            yOffset = borderStroke.width().get();
        }
        // enlarge the border area by the stroke width on each side
        xOffset = (int) (xOffset * 10);
        yOffset = (int) (yOffset * 10);
        bborder.setWidth((int) bborder.getWidth() + xOffset * 2);
        bborder.setHeight((int) bborder.getHeight() + (2 * yOffset));
        bborder.move(-xOffset, -xOffset);

        String key = hashCalculator.getHash();

        TxTObject element = null;
        // On a cache hit, the stored PDF is reused and placed with this area's enlarged geometry
        // and z.
        if (pctx.getProductionCache().containsKey(key)) { // avoid creating it again
            element = new TxTPDF();
            TxTObject txTObject = pctx.getProductionCache().get(key);
            relocate(bborder, element, dy, dx, zcounter);
            element.setFile(txTObject.getFile());
            LoggerFactory.getLogger(getClass()).info("produceAreaBorder from cache: {}", area.getId());
            return element;
        }

        ProjectDocument pd = (ProjectDocument) pctx.getProject().getModel().get();


        // The PDF page uses the enlarged size in area units; a non-positive size returns null.
        int height = (int) (bborder.getHeight());
        int width = (int) (bborder.getWidth());

        if (height <= 0) {
            logger.warn("produceAreaBorder: height of the border is invalid: " + height);
            return null;
        }
        if (width <= 0) {
            logger.warn("produceAreaBorder: width of the border is invalid: " + width);
            return null;
        }

        File pdfFile = pctx.newFile(ProducerContext.FileType.PDF);

        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width,
                height, 1).create();
        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);
        ICanvas canvas = androidPDFCanvas(page);

        try {
            // The canvas is shifted by the margin so the stroke around the original outline stays
            // inside the enlarged page.
            canvas.translate(xOffset,yOffset);

            // Only colour strokes are supported; any other border setting throws a Panic.
            Lang.match(areaBorder.getBorderSettings(),
                    Lang.unmatched(o -> {
                        throw new Panic("implement me: unsupported border: " + o);
                    }),
                    Lang.is(BorderColorStroke.BorderSettingsColorStroke.class, s -> {

                        // The resolver reports the width and height of the area's image
                        // abstraction, so the renderer can place the stroke relative to that
                        // image.
                        RenderFactory.renderBorderColorStroke(canvas, new ImagePeerResolver() {
                            @Override
                            protected void imageDimensions(IID id, float[] out) {
                                out[0] = area.getAbstraction(AreaImage.class).getWidth().get();
                                out[1] = area.getAbstraction(AreaImage.class).getHeight().get();
                            }


                        }, s, 1f);
                        return None.NIL;
                    })
            );
        } finally {
            document.finishPage(page);
        }

        try {
            savePdfToFile(document, pdfFile);
        } finally {
            document.close();
        }

        element = new TxTPDF();
        relocate(bborder, element, dy, dx, zcounter);
        element.setFile(pdfFile);

        // The new PDF is cached so identical areas reuse it; a replaced entry is logged.
        TxTObject old = pctx.getProductionCache().put(key, element);
        if (old != null) {
            LoggerFactory.getLogger(getClass()).warn("produceAreaBorder collision in production cache with key {} new file {}, old file {}", key, element.getFile(), old.getFile());
        }

        LoggerFactory.getLogger(getClass()).info("produceAreaBorder success: {}", area.getId());
        return element;
    }


    /**
     * Produces the svg as pdf within the given rectangle.
     */
    protected TxTPDF produceSVGRect(ProducerContext pctx, de.brilaro.cewe.wdyppm.v1.Rect rect, int rotation, Id svgUri, float dx, float dy, int zcounter, Area area) throws IOException {
        // The key joins the SVG reference's JSON with the rectangle size, for example
        // "---1200.000000x800.000000"; a reusable file for that key is converted only when it does
        // not exist yet.
        final String key = svgUri.toJson() + String.format("---%fx%f", rect.getWidth(), rect.getHeight());
        LoggerFactory.getLogger(getClass()).info("produceSVGRect: {} {}", svgUri, rect.toString());

        File svgAsPDF = pctx.reuseFile(key, ProducerContext.FileType.PDF);
        if (!svgAsPDF.exists()) {
            convertSvgToPdf(svgAsPDF, pctx.getVFSPool(), svgUri, ((int) rect.getWidth()), ((int) rect.getHeight()), area);
        }
        TxTPDF result = new TxTPDF();
        // relocateRect takes dx before dy, unlike relocate, and uses the given rotation rather
        // than an area's.
        relocateRect(rect, rotation, result, dx, dy, zcounter);
        result.setFile(svgAsPDF);
        return result;
    }

    /**
     * Wraps all elements of the svg into a group which applies the inner matrix of the area.
     */
    protected File injectInnerMatrixAsSVGTransform(ProducerContext pctx, AreaSVG areaSVG, File out, boolean cleanPatternTransfer) throws IOException {
        // A read or parse failure becomes an IOException that carries the data source error.
        Result<Document, DSErr> docResult = DS.read(pctx.getVFSPool(), areaSVG.getSVG(), inputStream -> {
            try {
                return Result.ok(XMLHelper.load(inputStream));
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
        });
        if (docResult.hasErr()) {
            throw new IOException(docResult.getErr().asException());
        }
        Document doc = docResult.get();

        // Element children are collected first and only then removed, because removing while
        // walking the siblings would break the walk; text and comment nodes stay under the root.
        ArrayList<Element> childs = new ArrayList<>();
        Node e = doc.getDocumentElement().getFirstChild();
        while (e != null) {
            if (e.getNodeType() == Node.ELEMENT_NODE) {
                childs.add((Element) e);
            }
            e = e.getNextSibling();
        }

        for (Element emove : childs) {
            doc.getDocumentElement().removeChild(emove);
        }

        float[] values = new float[9];
        areaSVG.getInnerMatrix(values);
        Element g = doc.createElement("g");
        Attr gt = doc.createAttribute("transform");
        // The 3x3 row-major array maps to SVG matrix(a,b,c,d,e,f) as indices 0,3,1,4,2,5.
        // Locale.US keeps dots as decimal marks. Example: a shift of 10,20 gives
        // matrix(1.000000,0.000000,0.000000,1.000000,10.000000,20.000000).
        gt.setValue(String.format(Locale.US, "matrix(%f,%f,%f,%f,%f,%f)", values[0], values[3], values[1], values[4], values[2], values[5]));
        g.setAttributeNode(gt);

        for (Element move : childs) {
            // wrap into a g with the matrix
            g.appendChild(move);
        }
        doc.getDocumentElement().appendChild(g);

        // The cleanup runs on the root after wrapping, so it sees the elements inside the new
        // group.
        if (cleanPatternTransfer) {
            CalendarSVGUtils.removeTransferLayersAndUserTexts(doc.getDocumentElement());
        }

        // Without a target, a temp file with prefix "svg2pdf" and suffix "svg" is created.
        if (out == null) {
            out = File.createTempFile("svg2pdf", "svg");
        }

        try (OutputStream outputStream = new FileOutputStream(out)) {
            XMLHelper.transform(doc, outputStream);
        } catch (Exception e1) {
            throw new IOException(e1);
        }

        return out;
    }

    protected TxTSVG produceSVG(ProducerContext pctx, AreaSVG areaSVG,float dx, float dy, int zcounter) throws IOException {
        LoggerFactory.getLogger(getClass()).info("produceSVG: {}", areaSVG.getArea().getId());

        if (areaSVG.getSVG() == null) {
            logger.warn("produceSVG " + areaSVG.getArea().getId() + " has no uri, cannot produce that");
            return null;
        }
        // The key is the SVG reference hash, the nine inner matrix values and the truncated area
        // size, so the same SVG with another matrix or size gets its own file.
        String key = areaSVG.getSVG().hashCode() + "";

        final float[] values = new float[9];
        areaSVG.getInnerMatrix(values);
        for (int i = 0; i < 9; i++) {
            key += "," + values[i];
        }

        File tmpFile = pctx.reuseFile(key + String.format(",%dx%d", (int) areaSVG.getArea().getWidth(), (int)areaSVG.getArea().getHeight()), ProducerContext.FileType.SVG);
        if (!tmpFile.exists()) {
            // The calendar class is looked up by name; when it is present and the parent document
            // is that class or a subclass, transfer layers and user texts are removed.
            Class<?> projectDocumentCalendarClass;
            try {
                projectDocumentCalendarClass = Class.forName("de.brilaro.cewe.calendar.ProjectDocumentCalendar");
            } catch (ClassNotFoundException e) {
                // the app does not contain calendar support
                projectDocumentCalendarClass = null;
                Log.d(WDYPPM2OrderTxT.class, "Either not a calendar-supporting app OR A SERIOUS CODE-ISSUE - going on without ProjectDocumentCalendar");
            }
            injectInnerMatrixAsSVGTransform(pctx, areaSVG, tmpFile, projectDocumentCalendarClass != null && (projectDocumentCalendarClass.isAssignableFrom(areaSVG.getArea().getParentDocument().getClass())));
        }

        TxTSVG result;

        // Calendarium areas get the subtype that also records the area id; other areas get a plain
        // TxTSVG.
        if (areaSVG.getArea().hasAbstraction(AreaSVGCalendarium.class)) {
            TxTSVGCalendarium c = new TxTSVGCalendarium();
            c.setAreaId(areaSVG.getArea().getId());
            result = c;
        } else {
            result = new TxTSVG();
        }
        relocate(areaSVG.getArea(), result, dy, dx, zcounter);
        result.setFile(tmpFile);

        LoggerFactory.getLogger(getClass()).info("produceSVG success: {}", areaSVG.getArea().getId());
        return result;
    }

    protected TxTPDF produceSVGasPDF(ProducerContext pctx, AreaSVG svg, float dx, float dy, int zcounter) throws IOException {
        LoggerFactory.getLogger(getClass()).info("produceSVGasPDF: {}", svg.getArea().getId());

        if (svg.getSVG() == null) {
            logger.warn("produceSVGasPDF " + svg.getArea().getId() + " has no uri, cannot produce that");
            return null;
        }

        // Same key scheme as produceSVG, but reused as a PDF file.
        String key = svg.getSVG().hashCode() + "";

        final float[] values = new float[9];
        svg.getInnerMatrix(values);
        for (int i = 0; i < 9; i++) {
            key += "," + values[i];
        }

        File pdfFile = pctx.reuseFile(key + String.format(",%dx%d",(int) svg.getArea().getWidth(), (int) svg.getArea().getHeight()), ProducerContext.FileType.PDF);
        if (!pdfFile.exists()) {
            // The matrix-wrapped SVG is written to a temp file, addressed through the default VFS,
            // and converted at the area size rounded up; for example, 100.2 x 50.7 gives a 101 x
            // 51 page.
            File tmp = injectInnerMatrixAsSVGTransform(pctx, svg, null, false);
            convertSvgToPdf(pdfFile, pctx.getVFSPool(), Id.create(VFS.getDefault().getId(), Path
                    .parse(tmp.getAbsolutePath())
                    .get()), (int) (Math.ceil(svg.getArea().getWidth())), (int) (Math.ceil(svg.getArea().getHeight())), svg.getArea());
        }


        // relocate and adapt its size according to the matrix
        TxTPDF ptxTPDF = new TxTPDF();
        relocate(svg.getArea(), ptxTPDF, dy, dx, zcounter);
        ptxTPDF.setFile(pdfFile);

        LoggerFactory.getLogger(getClass()).info("produceSVGasPDF success: {}", svg.getArea().getId());
        return ptxTPDF;
    }

    protected static void convertSvgToPdf(File targetFile, DSHandle vfsPool, Id svgUri, Integer productionWidth, Integer productionHeight, Area area) throws IOException {
        // conversion of SVG to PDF
        PdfDocument document = new PdfDocument();
        LoggerFactory.getLogger(WDYPPM2OrderTxT.class).info("convertSvgToPdf {}", svgUri.toString());
        try {

            SVG svg = DS.read(vfsPool, svgUri, inputStream -> {
                final SVG svg1;
                try {
                    svg1 = SVG.getFromInputStream(inputStream);
                } catch (SVGParseException e) {
                    return Result.err(DSErr.auto(e));
                }
                return Result.ok(svg1);
            }).get();

            svg.registerExternalFileResolver(new CWSVGFontResolver());
            // A null or negative size falls back to the SVG's own size rounded up; zero is kept as
            // given.
            productionWidth = productionWidth == null || productionWidth < 0 ? (int) Math.ceil(svg.getDocumentWidth()) : productionWidth;
            productionHeight = productionHeight == null || productionHeight < 0 ? (int) Math.ceil(svg.getDocumentHeight()) : productionHeight;
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(productionWidth, productionHeight, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            try {
                Canvas canvas = page.getCanvas();
                // The document is stretched to the page size on each axis independently.
                float hScale = productionWidth * 1f / svg.getDocumentWidth();
                float vScale = productionHeight * 1f / svg.getDocumentHeight();
                canvas.scale(hScale, vScale);
                svg.renderToCanvas(canvas);
            } finally {
                document.finishPage(page);
            }
            // The emoji check runs on the written file, so a file that fails the check is removed
            // by the handler below.
            savePdfToFile(document, targetFile);
            validatePdfHasNoEmbeddedEmojis(targetFile, area);
            LoggerFactory.getLogger(WDYPPM2OrderTxT.class).info("success convertSvgToPdf {}", svgUri.toString());
        } catch (Throwable e) {
            // A failed file is not left behind for a later production to reuse.
            targetFile.delete();
            // A ProductionException is rethrown unchanged so callers can tell it apart; any other
            // failure is logged and wrapped in an IOException.
            if (e instanceof ProductionException) {
                throw (ProductionException) e;
            }
            Log.e(WDYPPM2OrderTxT.class, e);
            throw new IOException("failed to convert svg to pdf", e);
        } finally {
            document.close();
        }
    }


    protected List<TxTObject> produceImage(ProducerContext pctx, AreaImage areaImage, float dx, float dy, int zcounter) throws Exception {
        if (areaImage.getImage() == null) {
            logger.warn("areaimage " + areaImage.getArea().getId() + " has no uri, cannot produce that");
            return null;
        }

        // The image key is the area's intrinsic hash plus the integer density; the alpha key adds
        // "_alpha", so the mask file is found again on later cache hits.
        HashCalculator hc = Objects.getHashCalculator();

        areaImage.getArea().hashIntrinsic(hc);
        hc.update(pctx.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue());

        String key = hc.getHash();
        String alphaKey = key + "_alpha";

        LoggerFactory.getLogger(getClass()).info("produceImage: {} referring to {} ({} uid:{})", areaImage.getArea().getId(), areaImage.getImage(), key, areaImage.getArea().getId().hashCode());

        TxTImage ptxTImage;
        {
            // re-use cached value
            if (pctx.getProductionCache().containsKey(key)) {
                TxTObject pimg = pctx.getProductionCache().get(key);
                ptxTImage = new TxTImage();
                relocate(areaImage.getArea(), ptxTImage, dy, dx, zcounter);
                ptxTImage.setUniqueId(areaImage.getArea().getId().hashCode());
                setOptimizationBasedOnEffects(areaImage, ptxTImage);

                ptxTImage.setFile(pimg.getFile());
                final Result<DTO, DSErr> vfs = DS.get(pctx.getVFSPool(), areaImage.getImage());
                if (vfs.isOk()) {
                    ptxTImage.setText(DS.getReadableName(vfs.get()));
                }

                XTCIFulfillmentProcessor.AreaProducerProgress progress =
                        new XTCIFulfillmentProcessor.AreaProducerProgress(pctx.getProject().getId());
                progress.setProducedArea(pimg.getFile(), areaImage.getArea().getId());
                pctx.notifyProgress(progress);
                LoggerFactory.getLogger(getClass()).info("produceImage success: {} from cache", areaImage.getArea().getId());

                // If the cached mask file still exists, a fresh mask with this area's reference is
                // returned; otherwise the cached object itself is returned.
                TxtAlphaMask alphaMask = (TxtAlphaMask) pctx.getProductionCache().get(alphaKey);
                if (alphaMask != null) {
                    File file = alphaMask.getFile();
                    if (file.exists()) {
                        alphaMask = new TxtAlphaMask();
                        alphaMask.setFile(file);
                        alphaMask.setRefObject(areaImage.getArea().getId().hashCode());
                    }
                }

                ArrayList<TxTObject> result = new ArrayList<>(2);
                result.add(ptxTImage);
                if (alphaMask != null) {
                    result.add(alphaMask);
                }
                return result;
            }
        }
        ProjectDocument pd = (ProjectDocument) pctx.getProject().getModel().get();
        float overscale = pctx.getHintOverscale();


        if (pctx.getProductionDensity() == null) {
            throw new RuntimeException("the current context does not provide a productionDensity. This is the callers fault.");
        }

        // Same pixels-per-unit formula as in produceAlphaMask: integer dots per millimetre times
        // overscale, divided by 10.
        float scale = (float) pctx.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue() * overscale / 10f;


        int pixelHeight = (int) (areaImage.getArea().getHeight() * scale);
        int pixelWidth = (int) (areaImage.getArea().getWidth() * scale);

        if (pixelHeight <= 0) {
            logger.warn("produceImageArea: height of the img is invalid: " + pixelHeight);
            return null;
        }
        if (pixelWidth <= 0) {
            logger.warn("produceImageArea: width of the img is invalid: " + pixelWidth);
            return null;
        }

        IGraphics g = SkiaGraphics.getInstance();

        // The render scale may be lowered when the source lacks pixels, so the rendered bitmap can
        // be smaller than the pixel size checked above.
        final float printScale = clampScale(pctx, areaImage, scale);

        ptxTImage = new TxTImage();
        ptxTImage.setUniqueId(areaImage.getArea().getId().hashCode());
        RImage renderImg = (RImage) WDYPPM2Render.convert((CWProject) pctx.getProject(), areaImage.getArea());
        // this converts & renders & export to tmp(JPG)
        IBitmap imgBuffer = RenderFactory.renderImage(g, renderImg, pctx.getVFSPool(), printScale);

        File tmp = null;
        TxtAlphaMask txTAlphaMask = null;
        try {
            LoggerFactory.getLogger(getClass()).info("created buffer {}x{}", imgBuffer.getWidth(), imgBuffer.getHeight());

            tmp = pctx.newFile(ProducerContext.FileType.JPG);
            g.encodeFile(imgBuffer, tmp, IGraphics.IImageFormat.JPEG, pctx.getHintCompressionQuality());

            // EXIF data is copied from the source into the new JPEG before any transparency check;
            // a data source error aborts with an IOException.
            transferMetaData(pctx.getVFSPool(), renderImg.getFile(), tmp);

            // Transparency produces a separate gray mask file, cached under the alpha key and tied
            // to the image by the area id hash.
            if (UtilBitmap.containsTransparentPixels(imgBuffer)) {
                logger.info("producing alpha-mask for an image which has transparent pixels based on file " + areaImage.getImage());
                IBitmap alphaMaskBuffer = UtilBitmap.extractAlpha(imgBuffer);
                try {
                    File alphaTmp = pctx.reuseFile(alphaKey, ProducerContext.FileType.JPG);
                    g.encodeFile(alphaMaskBuffer, alphaTmp, IGraphics.IImageFormat.JPEG, pctx.getHintCompressionQuality());
                    txTAlphaMask = new TxtAlphaMask();
                    txTAlphaMask.setFile(alphaTmp);
                    txTAlphaMask.setRefObject(areaImage.getArea().getId().hashCode());
                    pctx.getProductionCache().put(alphaKey, txTAlphaMask);
                } finally {
                    alphaMaskBuffer.destroy();
                }
            }

            XTCIFulfillmentProcessor.AreaProducerProgress progress =
                    new XTCIFulfillmentProcessor.AreaProducerProgress(pctx.getProject().getId());
            progress.setProducedArea(tmp, areaImage.getArea().getId());
            pctx.notifyProgress(progress);
            relocate(areaImage.getArea(), ptxTImage, dy, dx, zcounter);

            ptxTImage.setFile(tmp);
        } finally {
            imgBuffer.destroy();
        }

        final Result<DTO, DSErr> vfs = DS.get(pctx.getVFSPool(), areaImage.getImage());
        if (vfs.isOk()) {
            ptxTImage.setText(DS.getReadableName(vfs.get()));
        }
        // Image effects switch optimisation off, and the EXIF editor check runs only while it is
        // still on.
        setOptimizationBasedOnEffects(areaImage, ptxTImage);
        if (ptxTImage.isOptimize()) {
            setOptimizationBasedOnExif(areaImage, ptxTImage);
        }

        // The image is cached after all its fields are set, so later hits copy the file but
        // rebuild placement and id.
        TxTObject old = pctx.getProductionCache().put(key, ptxTImage);
        if (old != null) {
            LoggerFactory.getLogger(getClass()).warn("produceImage collision in production cache with key {} new file {}, old file {}", key, ptxTImage.getFile(), old.getFile());
        }

        LoggerFactory.getLogger(getClass()).info("produceImage success: {}", areaImage.getArea().getId());

        ArrayList<TxTObject> result = new ArrayList<>(2);
        result.add(ptxTImage);
        if (txTAlphaMask != null) {
            result.add(txTAlphaMask);
        }
        return result;
    }

    /**
     * Only ever turns optimisation off; with no effects, the image keeps its current flag.
     */
    private void setOptimizationBasedOnEffects(AreaImage areaImage, TxTImage ptxTImage) {
        if (areaImage.getImageEffects() != null && areaImage.getImageEffects().size() > 0) {
            ptxTImage.setOptimize(false);
        }
    }

    /**
     * Every tag value of the produced file is scanned; the first value containing either editor
     * name switches optimisation off and ends the scan.
     */
    private void setOptimizationBasedOnExif(AreaImage areaImage, TxTImage ptxTImage) {
        String[] editors = new String[]{"Lightroom", "Photoshop"};

        for (String tag : MetaTags.loadFromFile(ptxTImage.getFile().getAbsolutePath()).getEntries().values()) {
            for (String editor : editors) {
                if (tag != null && tag.contains(editor)) {
                    ptxTImage.setOptimize(false);
                    return;
                }
            }
        }
    }


    /**
     * Typed EXIF from the data source, when present, is written into existing tags and gives true.
     * Otherwise only Orientation and ColorSpace are copied from the source stream, and a failed
     * copy returns false after a warning.
     */
    private boolean transferMetaData(DataSourcePool pool, Id src, File dst) throws IOException {
        final Result<DTO, DSErr> dto = DS.get(pool, src);
        if (dto.hasErr()) {
            throw new IOException(dto.getErr().asException());
        }
        MetaTags.TypedExif srcExif = dto.get().get(DTTypedExif.class, null);
        if (srcExif != null) {
            srcExif.writeTags(dst, MetaTags.TypedExif.WriteMode.UPDATE_EXISTING);
            return true;
        }

        return DS.read(pool, src, inputStream -> {
            if (MetaTags.transferTags(inputStream, dst, "Orientation", "ColorSpace")) {
                return Result.ok(true);
            } else {
                LoggerFactory.getLogger(getClass()).warn("failed to transfer tags from {} to {}", dst);
                return Result.ok(false);
            }
        }).get();

    }

    /**
     * Copies only the Orientation tag; the stream is closed in every case.
     */
    private void transferAndClose(InputStream in, File dst) throws IOException {
        try {
            if (!MetaTags.transferTags(in, dst, "Orientation")) {
                LoggerFactory.getLogger(getClass()).warn("failed to transfer tags from {} to {}", dst);
            }
        } finally {
            in.close();
        }

    }

    /**
     * Tries to make the desired "scale" so good as possible with clamping it when it
     * would unnecessarily enlarge the result size over pixel capabilities of the image
     * but also clamp it (the scale itself), if it would result in a zero-result pixel size for the given area.
     *
     * @param pctx  the context
     * @param areaImage  the image
     * @param scale the desired scale
     * @return the modified scale, which is a good approximation to the desired one
     */
    private float clampScale(ProducerContext pctx, AreaImage areaImage, float scale) throws IOException {
        // verify expected pixels against the real available pixels
        float targetWidth = AbsRenderElementProduction.round((areaImage.getArea().getWidth()) * scale);
        float targetHeight = AbsRenderElementProduction.round((areaImage.getArea().getHeight()) * scale);

        float printScale = scale; // default is the desired
        // now check really available pixels

        IMatrix imatrix = SkiaGraphics.getInstance().createMatrix();
        float[] matrix = new float[9];
        areaImage.getImageMatrix(matrix);
        imatrix.setValues(matrix);
        Dimension srcSize = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), pctx.getVFSPool(), areaImage.getImage(), new BitmapLookAndFeel.LoadFlag[0]).get().getRotatedSize();

        // Mapping the unit vectors through the image matrix without translation gives the length
        // of each axis, which is the image's own scale along x and y.
        float[] dx = new float[]{1,0};
        float[] dy = new float[]{0,1};

        IMatrix imgMatrix = SkiaGraphics.getInstance().createMatrix();
        // drop the translation, because we only care about scaling here
        matrix[2] = 0;
        matrix[5] = 0;
        imgMatrix.setValues(matrix);
        imgMatrix.mapPoints(dx);
        imgMatrix.mapPoints(dy);

        float dxscale = (float) Math.sqrt(dx[0]*dx[0] + dx[1]*dx[1]);
        float dyscale = (float) Math.sqrt(dy[0]*dy[0] + dy[1]*dy[1]);

        // assume a worse case, which scales down most
        int unscaledWidth = (int) (srcSize.getWidth() * scale * dxscale);
        int unscaledHeight = (int) (srcSize.getHeight() * scale * dyscale);

        LoggerFactory.getLogger(getClass()).info("areaSize {}x{} needs source image of {}x{}. The max resolution is {}x{}", targetWidth, targetHeight, unscaledWidth, unscaledHeight, srcSize.getWidth(),srcSize.getHeight());
        if (unscaledWidth > srcSize.getWidth() || unscaledHeight > srcSize.getHeight()) {
            printScale = 1f / (Math.min(dxscale, dyscale) * scale);

            LoggerFactory.getLogger(getClass()).info("clamping printscale to {}, because source image has not more pixels", printScale);
        }

        // and check that we have something where it should scaled to
        int roundedWidth = AbsRenderElementProduction.round((areaImage.getArea().getWidth()) * printScale);
        // A scale that rounds a side to 0 pixels is raised to 1 divided by that side, which gives
        // exactly one pixel.
        if (roundedWidth == 0) { // if we yet have an empty width of 0, take 1/width
            printScale = 1f / areaImage.getArea().getWidth();
            LoggerFactory.getLogger(getClass()).info("calculated scale would cause to small rendering for width {}->0. Increased to {}", (areaImage.getArea().getWidth()) * printScale, printScale);
        }
        int roundedHeight = AbsRenderElementProduction.round((areaImage.getArea().getHeight()) * printScale);
        if (roundedHeight == 0) {
            printScale = 1f / areaImage.getArea().getHeight();
            LoggerFactory.getLogger(getClass()).info("calculated scale would cause to small rendering for height {}->0. Increased to {}", (areaImage.getArea().getHeight()) * printScale, printScale);
        }


        // fall back to the desired scale if the clamped scale would change the aspect ratio
        float neededRatio = targetWidth / targetHeight;
        float actualRatio = (float) AbsRenderElementProduction.round((areaImage.getArea().getWidth()) * printScale) / (float) (AbsRenderElementProduction.round((areaImage.getArea().getHeight()) * printScale));
        if (Math.abs(actualRatio - neededRatio) > 0.01f) {
            LoggerFactory.getLogger(getClass()).warn("cewe scale bug directive active: neededRatio {} but would produce {}", neededRatio, actualRatio);

            actualRatio = (float) AbsRenderElementProduction.round((areaImage.getArea().getWidth()) * scale) / (float) (AbsRenderElementProduction.round((areaImage.getArea().getHeight()) * scale));
            LoggerFactory.getLogger(getClass()).warn("...increased scale to {}. New ratio would be {}", scale,actualRatio);

            printScale = scale;
        }
        return printScale;
    }



    /**
     * Decides how the text is produced based on the production type of the context.
     */
    protected TxTObject produceHTML(ProducerContext pctx, AreaHtml areaHtml, float dx, float dy, int zcounter,
                                  PdfDocument.Page pdfPage, RefinementType refinementType) throws Exception {
        // A null or blank markup yields null; otherwise the context's production type picks one of
        // three producers, and an unknown type throws.
        if (areaHtml.getMarkup() == null || UtilText.isBlank(areaHtml.getMarkup())) {
            logger.warn("areatext " + areaHtml.getArea().getId() + " has no markup, cannot produce that");
            return null;
        }
        final TxTObject result;

        if (pctx.getProductionType() == HtmlProductionType.TEXT_DIRECTLY_TO_PDF) {
            result = produceHTML_asPDF(pctx, areaHtml, dx, dy, zcounter, pdfPage, refinementType);
        } else if (pctx.getProductionType() == HtmlProductionType.TEXT_TO_PNG_IN_SVG) {
            result = produceHTML_asPngInSVG(pctx, areaHtml, dx, dy, zcounter);
        } else if (pctx.getProductionType() == HtmlProductionType.TEXT_TO_PNG_IN_PDF) {
            result = produceHTML_asPngInPDF(pctx, areaHtml, dx, dy, zcounter, pdfPage, refinementType);
        } else {
            throw new NotYetImplementedException("I don't know productionType: " + pctx.getProductionType());
        }

        return result;
    }

    private TxTObject produceHTML_asPDF(ProducerContext pctx, AreaHtml areaHtml, float dx, float dy, int zcounter,
                                  PdfDocument.Page pdfPage, RefinementType refinementType) throws Exception {
        LoggerFactory.getLogger(getClass()).info("produceHTML_asPDF: {}", areaHtml.getArea().getId());

        final String key;
        // The key is the area's intrinsic hash plus the integer density; on a hit, the refinement
        // is still drawn onto the shared page.
        HashCalculator hc = Objects.getHashCalculator();
        areaHtml.getArea().hashIntrinsic(hc);
        hc.update(pctx.getProductionDensity().getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue());
        key = hc.getHash();

        if (pctx.getProductionCache().containsKey(key)) { // avoid creating it again
            TxTObject txTObject = pctx.getProductionCache().get(key);
            TxTObject txTSVG = new TxTPDF();

            relocate(areaHtml.getArea(), txTSVG, dy, dx, zcounter);
            txTSVG.setFile(txTObject.getFile());
            LoggerFactory.getLogger(getClass()).info("produceHTML_asPDF from cache: {}", areaHtml.getArea().getId());
            renderTextAsRefinement(pctx, areaHtml, dx, dy, pdfPage, false);
            if (isRefinedAreaWithoutTextPdf(refinementType, areaHtml)) {
                return null;
            }

            return txTSVG;
        }

        ProjectDocument pd = (ProjectDocument) pctx.getProject().getModel().get();

        float texBase = pctx.getCWResources().getConstructionManualsProvider().getProductionDensity(pd.getArticleIdAsInt()).getAs(Scalar.UnitDensity.DotsPerInch).floatValue();
        // The density comes from the construction manual of the document's article as a float in
        // dots per millimetre, not truncated as elsewhere; for example, 11.81 gives a scale of
        // 1.181.
        float productionDensity = pctx.getCWResources().getConstructionManualsProvider().getProductionDensity(pd.getArticleIdAsInt()).getAs(Scalar.UnitDensity.DotsPerMillimeter).floatValue();

        float scale = productionDensity / 10f;
        int pixelHeight = (int) (areaHtml.getArea().getHeight() * scale);
        int pixelWidth = (int) (areaHtml.getArea().getWidth() * scale);

        if (pixelHeight <= 0) {
            logger.warn("produceHTMLArea: height of the text is invalid: " + pixelHeight);
            return null;
        }
        if (pixelWidth <= 0) {
            logger.warn("produceHTMLArea: width of the text is invalid: " + pixelWidth);
            return null;
        }
        File tmpFile = pctx.newFile(ProducerContext.FileType.PDF);
        RHTML r = (RHTML) WDYPPM2Render.convert((CWProject) pctx.getProject(), areaHtml.getArea());

        // The PDF page has the text's pixel size, and the HTML is rendered at the same scale so it
        // fills the page.
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pixelWidth,
                pixelHeight, 1).create();
        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);
        ICanvas pdfCanvas = androidPDFCanvas(page);
        try {
            RenderFactory.renderHtml(pdfCanvas, r, scale);
        } finally {
            document.finishPage(page);
        }
        try {
            savePdfToFile(document, tmpFile);
        } finally {
            document.close();
        }

        validatePdfHasNoEmbeddedEmojis(tmpFile, areaHtml.getArea());

        final TxTObject txTSVG = new TxTPDF();
        relocate(areaHtml.getArea(), txTSVG, dy, dx, zcounter);
        txTSVG.setFile(tmpFile);
        // The PDF is cached before the refinement check, so a later hit finds it even when this
        // area returns null.
        TxTObject old = pctx.getProductionCache().put(key, txTSVG);
        if (old != null) {
            LoggerFactory.getLogger(getClass()).warn("produceHTMLAsPDF collision in production cache with key {} new file {}, old file {}", key, txTSVG.getFile(), old.getFile());
        }
        LoggerFactory.getLogger(getClass()).info("produceHTML_asPDF success: {}", areaHtml.getArea().getId());
        renderTextAsRefinement(pctx, areaHtml, dx, dy, pdfPage, false);
        if (isRefinedAreaWithoutTextPdf(refinementType, areaHtml)) {
            return null;
        }
        return txTSVG;
    }

    /**
     * True when refinement is active, is not digital embossing, and the area is marked for
     * refinement; such text appears only in the spot PDF.
     */
    private boolean isRefinedAreaWithoutTextPdf(RefinementType refinementType, AreaHtml areaHtml) {
        return refinementType != null && refinementType != RefinementType.NONE &&
                refinementType != RefinementType.DIGITAL_EMBOSSING && areaHtml.willBeRefined();
    }

    private void renderTextAsRefinement(ProducerContext pctx, AreaHtml areaHtml, float dx, float dy,
                                        PdfDocument.Page pdfPage, boolean asShapes) throws Exception {
        // Nothing happens without a refinement page or when the area is not marked for refinement.
        if (pdfPage != null && areaHtml.willBeRefined()) {
            // the color of the refinement as written will be in black
            areaHtml.setBackgroundColor(Color.TRANSPARENT);
            HtmlTextEditorPPM html = HtmlTextEditorPPM.editHTML(areaHtml);
            html.setColor(Color.BLACK);
            html.invalidate();
            RHTML r = (RHTML) WDYPPM2Render.convert((CWProject) pctx.getProject(), areaHtml.getArea());

            ICanvas pdfCanvas = androidPDFCanvas(pdfPage);
            // The canvas is moved to the area's top-left plus the page offsets and rotated about
            // the area centre, truncated to int; restore undoes both, also on the early return.
            pdfCanvas.save();
            pdfCanvas.translate(areaHtml.getArea().getLeft() + dx, areaHtml.getArea().getTop() + dy);
            pdfCanvas.rotate(areaHtml.getArea().getRotation(),(int) (areaHtml.getArea().getWidth() / 2f),(int) (areaHtml.getArea().getHeight() / 2f));
            // With shapes, the text is rendered to a PNG at one pixel per area unit and drawn as a
            // bitmap; otherwise the HTML is drawn as vectors at scale 1.
            if (asShapes) {
                File refPngFileTmp = produceHTML_asPngFile(pctx, areaHtml, (int) areaHtml.getArea().getHeight(),
                        (int) areaHtml.getArea().getWidth(), 1);
                if (refPngFileTmp == null) {
                    pdfCanvas.restore();
                    return;
                }
                try {
                    IBitmap refPngFile = SkiaGraphics.getInstance().decodeFile(refPngFileTmp);
                    try {
                        pdfCanvas.drawBitmap(refPngFile, 0, 0, SkiaGraphics.getInstance().createPaint());
                    } finally {
                        refPngFile.destroy();
                    }
                } catch (Exception ex) {
                    throw new RuntimeException("Could not draw refinement!", ex);
                }
            } else {
                RenderFactory.renderHtml(pdfCanvas, r, 1f, false);
            }
            pdfCanvas.restore();
        }

    }


    /**
     * The density is truncated to int and doubled; for example, 12 dots/mm gives a scale of 2.4,
     * so a 500x200 area becomes a 1200x480 PNG embedded in an SVG of area size.
     */
    @Deprecated
    private TxTObject produceHTML_asPngInSVG(ProducerContext pctx, AreaHtml areaHtml, float dx, float dy, int zcounter) throws Exception {
        ProjectDocument pd = (ProjectDocument) pctx.getProject().getModel().get();

        float productionDensity = pctx.getCWResources().getConstructionManualsProvider().getProductionDensity(pd.getArticleIdAsInt()).getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue();

        productionDensity = productionDensity * 2;

        float scale = productionDensity / 10f;
        int pixelHeight = (int) (areaHtml.getArea().getHeight() * scale);
        int pixelWidth = (int) (areaHtml.getArea().getWidth() * scale);
        File refPngFile = produceHTML_asPngFile(pctx, areaHtml, pixelHeight, pixelWidth, scale);
        if(refPngFile == null){
            return null;
        }

        //convert PNG to base64
        File tmpFile = pctx.newFile(ProducerContext.FileType.SVG);

        createSVGFile(refPngFile, tmpFile, (int) areaHtml.getArea().getWidth(), (int) areaHtml.getArea().getHeight());

        TxTObject txTSVG = new TxTSVG();
        relocate(areaHtml.getArea(), txTSVG, dy, dx, zcounter);
        txTSVG.setFile(tmpFile);
        LoggerFactory.getLogger(getClass()).info("produceHTML_asPngInSVG success: {}", areaHtml.getArea().getId());
        return  txTSVG;
    }

    private TxTObject produceHTML_asPngInPDF(ProducerContext pctx, AreaHtml areaHtml, float dx, float dy, int zcounter,
                                             PdfDocument.Page pdfPage, RefinementType refinementType) throws Exception {
        ProjectDocument pd = (ProjectDocument) pctx.getProject().getModel().get();

        // the production density is doubled to get a higher resolution png

        float productionDensity = pctx.getCWResources().getConstructionManualsProvider().getProductionDensity(pd.getArticleIdAsInt()).getAs(Scalar.UnitDensity.DotsPerMillimeter).intValue();
        // Same doubled density as the PNG-in-SVG variant; the PNG is drawn at 0,0 onto a PDF page
        // of the same pixel size.
        productionDensity = productionDensity * 2;

        float scale = productionDensity / 10f;
        int pixelHeight = (int) (areaHtml.getArea().getHeight() * scale);
        int pixelWidth = (int) (areaHtml.getArea().getWidth() * scale);

        File refPngFile = produceHTML_asPngFile(pctx, areaHtml, pixelHeight, pixelWidth, scale);
        if(refPngFile == null){
            return null;
        }

        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pixelWidth,
                pixelHeight, 1).create();
        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);

        ICanvas pdfCanvas = androidPDFCanvas(page);
        IBitmap refPngFile1 = null;
        try {
            refPngFile1 = SkiaGraphics.getInstance().decodeFile(refPngFile);
            pdfCanvas.drawBitmap(refPngFile1, 0, 0, SkiaGraphics.getInstance().createPaint());
        } finally {
            // finishPage runs even if decoding fails, and the decoded bitmap is released
            // afterwards.
            document.finishPage(page);
            if (refPngFile1 != null) {
                refPngFile1.destroy();
            }
        }

        File tmpFile = pctx.newFile(ProducerContext.FileType.PDF);
        try {
            savePdfToFile(document, tmpFile);
        } finally {
            document.close();
        }

        validatePdfHasNoEmbeddedEmojis(tmpFile, areaHtml.getArea());

        // create the TxTObject
        final TxTObject txTSVG = new TxTPDF();
        relocate(areaHtml.getArea(), txTSVG, dy, dx, zcounter);
        txTSVG.setFile(tmpFile);

        // The refinement is drawn as a bitmap here, unlike the vector drawing in
        // produceHTML_asPDF.
        renderTextAsRefinement(pctx, areaHtml, dx, dy, pdfPage, true);

        LoggerFactory.getLogger(getClass()).info("produceHTML_asPngInPDF success: {}", areaHtml.getArea().getId());

        if (isRefinedAreaWithoutTextPdf(refinementType, areaHtml)) {
            return null;
        }

        return txTSVG;

    }

    private File produceHTML_asPngFile(ProducerContext pctx, AreaHtml areaHtml, int pixelHeight, int pixelWidth, float scale) throws Exception {
        LoggerFactory.getLogger(getClass()).info("produceHTML_asPngInSVG: {}", areaHtml.getArea().getId());

        // Non-positive sizes give null, which the callers turn into a null result.
        if (pixelWidth <= 0) {
            logger.warn("produceHTMLArea: height of the text is invalid: " + pixelWidth);
            return null;
        }
        if (pixelHeight <= 0) {
            logger.warn("produceHTMLArea: width of the text is invalid: " + pixelHeight);
            return null;
        }
        RHTML r = (RHTML) WDYPPM2Render.convert((CWProject) pctx.getProject(), areaHtml.getArea());

        // The PNG is written at quality 100, and the rendered bitmap is released in finally.
        IBitmap b = RenderFactory.renderHtml(SkiaGraphics.getInstance(), r, scale);
        File tmpFile;
        try {
            tmpFile = pctx.newFile(ProducerContext.FileType.PNG);
            SkiaGraphics.getInstance().encodeFile(b, tmpFile, IGraphics.IImageFormat.PNG, 100);
        } finally {
            b.destroy();
        }

        return tmpFile;
    }


    /**
     * dy comes before dx in this signature. Objects are placed by their centre, with half the size
     * truncated. Example: left 100, width 301 and dx -50 give x 200.
     */
    protected static void relocate(Area area, TxTObject element, float dy, float dx, int zcounter) {
        element.setHeight(Scalar.UnitLength.length(area.getHeight(), Scalar.UnitLength.TenthsOfAMillimeter));
        element.setWidth(Scalar.UnitLength.length(area.getWidth(), Scalar.UnitLength.TenthsOfAMillimeter));
        element.setRotation(area.getRotation());
        element.setZ(zcounter);
        element.setX(Scalar.UnitLength.length(area.getLeft() + (int) (area.getWidth() / 2f) + dx, Scalar.UnitLength.TenthsOfAMillimeter));
        element.setY(Scalar.UnitLength.length(area.getTop() + (int) (area.getHeight() / 2f) + dy, Scalar.UnitLength.TenthsOfAMillimeter));
    }

    /**
     * Same centre rule as relocate, but for a plain rectangle with an explicit rotation and dx
     * before dy.
     */
    protected static void relocateRect(de.brilaro.cewe.wdyppm.v1.Rect rect, int rotation, TxTObject element, float dx, float dy, int zcounter) {
        element.setHeight(Scalar.UnitLength.length(rect.getHeight(), Scalar.UnitLength.TenthsOfAMillimeter));
        element.setWidth(Scalar.UnitLength.length(rect.getWidth(), Scalar.UnitLength.TenthsOfAMillimeter));
        element.setRotation(rotation);
        element.setZ(zcounter);
        element.setX(Scalar.UnitLength.length(rect.getLeft() + (int) (rect.getWidth() / 2f) + dx, Scalar.UnitLength.TenthsOfAMillimeter));
        element.setY(Scalar.UnitLength.length(rect.getTop() + (int) (rect.getHeight() / 2f) + dy, Scalar.UnitLength.TenthsOfAMillimeter));
    }

    /**
     * Embeds a png as base64 image into a new svg file.
     * @deprecated use pdfs instead
     * @param pngImg png file
     * @param svgFile existing svg file to which the png is added
     * @param width width of the resulting svg
     * @param height height of the resulting svg
     */
    @Deprecated
    protected void createSVGFile(File pngImg, File svgFile, Integer width, Integer height) throws ParserConfigurationException, IOException, TransformerException {
        //create xml containing svg document
        DocumentBuilder documentBuilder = DocumentBuilderFactory
                .newInstance()
                .newDocumentBuilder();
        // The root carries the SVG and xlink namespaces, and its width and height are given in px.
        Document doc = documentBuilder.newDocument();
        Element svg = doc.createElement("svg");
        doc.appendChild(svg);
        Attr xmlns = doc.createAttribute("xmlns");
        xmlns.setValue("http://www.w3.org/2000/svg");
        svg.setAttributeNode(xmlns);
        Attr xlink = doc.createAttribute("xmlns:xlink");
        xlink.setValue("http://www.w3.org/1999/xlink");
        svg.setAttributeNode(xlink);
        svg.setAttribute("width",width+"px");
        svg.setAttribute("height",height+"px");

        //add image
        Element image = doc.createElement("image");
        svg.appendChild(image);

        // The image uses the same unitless size as the SVG, so the PNG fills the whole document.
        Attr iwidth = doc.createAttribute("width");
        iwidth.setValue(width.toString());
        image.setAttributeNode(iwidth);
        Attr iheight = doc.createAttribute("height");
        iheight.setValue(height.toString());
        image.setAttributeNode(iheight);
        byte[] bytes = new byte[(int) pngImg.length()];
        FileInputStream fin = new FileInputStream(pngImg);
        try {
            fin.read(bytes);
        } finally {
            fin.close();
        }
        // The whole PNG is embedded as a base64 data URL, so the SVG needs no external file.
        String imgBase64 = Base64.encodeToString(bytes, 0);
        Attr ixlink = doc.createAttribute("xlink:href");
        ixlink.setValue("data:image/png;base64,"+imgBase64);
        image.setAttributeNode(ixlink);

        //write svg xml to file
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource domSource = new DOMSource(doc);
        StreamResult streamResult = new StreamResult();
        // The output stream is closed in finally, even when the transform fails.
        FileOutputStream fos = new FileOutputStream(svgFile);
        streamResult.setOutputStream(fos);
        try {
            transformer.transform(domSource, streamResult);
        } finally {
            fos.close();
        }
    }

    /**
     * Hook called for every visible area before production; the area it returns replaces the
     * original for the rest of that iteration.
     */
    public interface AreaCustomizer {
        Area customize(ProducerContext pctx, Area area);
    }
}
