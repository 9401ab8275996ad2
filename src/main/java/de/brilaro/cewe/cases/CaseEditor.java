package de.brilaro.cewe.cases;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.wci.ProductInfo;
import de.brilaro.cewe.wci.VariantData;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaImageArtwork;
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.wdg.android.AndroidGraphics;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

/**
 * Editor of a phone case document. A case has one page, whose planes come from the design data of
 * the case variant (millimetres, stored scaled by 10). On the page lie, bottom to top: the user's
 * photo (covering the page with its bleed), the case's mask (the case outline that clips the photo
 * and the outline drawn over it) and the phone's picture. Every change synchronizes on the
 * document.
 */
public class CaseEditor implements ModelEditor<ProjectDocumentCase> {

    /**
     * Page dimensions in millimetres are stored scaled by this factor.
     */
    private static final float SCALE = 10f;

    /**
     * How far (as a fraction) the printed size of the product info may differ from the variant's
     * design size before the case is refused.
     */
    private static final double SCALE_TOLERANCE = 0.01;

    private static final String MASK_SUFFIX = "Mask";
    private static final String PHONE_SUFFIX = "Phone";

    /**
     * The case document could not be made or changed.
     */
    public static class EditorException extends Exception {
        public EditorException(String message) {
            super(message);
        }

        public EditorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private ProjectDocumentCase mDocument;

    private CaseEditor(ProjectDocumentCase document) {
        mDocument = document;
    }

    /**
     * @return an editor working on the given document
     */
    public static CaseEditor edit(ProjectDocumentCase document) {
        return new CaseEditor(document);
    }

    @Override
    public void setModel(ProjectDocumentCase document) {
        mDocument = document;
    }

    public ProjectDocumentCase getModel() {
        return mDocument;
    }

    /**
     * Builds the page of a new case from the variant's design data: the cut plane is the design
     * area, the bleed plane the cut plane grown by the bleed, the safe plane the cut plane. The
     * user's photo area covers the bleed plane.
     *
     * @param productInfo the production facts of the case; when given, its printed size must match
     *                    the design size, else the case is refused
     * @throws EditorException without design data, with a design of no size, or when the sizes
     *                         don't match
     */
    public static void setupDocument(ProjectDocumentCase document, int articleId, VariantData variantData,
                                     ProductInfo productInfo) throws EditorException {
        if (variantData == null) {
            throw new EditorException("no design data for the case", new IllegalArgumentException("no variant data"));
        }
        double width = variantData.getWidthMM();
        double height = variantData.getHeightMM();
        if (!(width > 0) || !(height > 0)) {
            throw new EditorException("case design without size",
                    new IllegalArgumentException("design size " + width + "x" + height + " mm of " + variantData.getProductCode()));
        }
        if (productInfo != null) {
            checkScale(productInfo.getWidthMM(), width, "width");
            checkScale(productInfo.getHeightMM(), height, "height");
        }
        synchronized (document) {
            GroupId page = GroupId.Page0;
            document.addGroup(page);
            for (SubGroupId id : SubGroupId.values()) {
                document.addSubGroup(page, id);
            }
            RectF cut = new RectF(0f, 0f, (float) (width * SCALE), (float) (height * SCALE));
            document.putPlane(page, PlaneType.SinglePageCut, new Plane(cut));
            float bleedMargin = (float) (variantData.getBleedMM() * SCALE);
            RectF bleed = new RectF(cut.left - bleedMargin, cut.top - bleedMargin, cut.right + bleedMargin, cut.bottom + bleedMargin);
            document.putPlane(page, PlaneType.SinglePageBleed, new Plane(bleed));
            document.putPlane(page, PlaneType.SinglePageSafe, new Plane(new RectF(cut)));

            document.addArea(page, SubGroupId.USER_5, AreaType.Image).set(document.getPlaneBounds(page, PlaneType.SinglePageBleed));
            document.setArticleId(Integer.toString(articleId));
        }
    }

    private static void checkScale(double printedMM, double designMM, String side) throws EditorException {
        if (Double.isNaN(printedMM) || Math.abs(printedMM - designMM) > designMM * SCALE_TOLERANCE) {
            throw new EditorException("case scale check failed",
                    new IllegalStateException("printed " + side + " " + printedMM + " mm differs from design " + side + " " + designMM + " mm"));
        }
    }

    /**
     * @return the area of the user's photo on the given page
     * @throws ProjectDocument.ValidationException if the page has none
     */
    public AreaImage getUserImageArea(GroupId group) {
        synchronized (mDocument) {
            for (Area a : mDocument.getGroup(group).getSortedAreas()) {
                if (a.getSubGroupId().isUser() && a.hasAbstraction(AreaImage.class)) {
                    return a.getAbstraction(AreaImage.class);
                }
            }
            throw new ProjectDocument.ValidationException("no user image area in group " + group.name());
        }
    }

    /**
     * Puts the photo into the user's area, keeping the area's image matrix.
     */
    public void setUserImage(GroupId group, Id image) {
        synchronized (mDocument) {
            getUserImageArea(group).setImage(image);
        }
    }

    /**
     * Puts the photo into the user's area, scaled to cover the area and centred on it. If the
     * photo's size can't be read, the image matrix is reset to identity.
     *
     * @param pool where the photo is read from for its size
     */
    public void setUserImageCropCenter(DataSourcePool pool, GroupId group, Id image) {
        synchronized (mDocument) {
            AreaImage area = getUserImageArea(group);
            area.setImage(image);
            UtilWDYPPM.resetMatrixSafely(area,
                    id -> UtilBitmap.getRotatedDimension(AndroidGraphics.getInstance(), pool, id, VFS.getCache(), false).get());
        }
    }

    /**
     * Sets the case's outline on the page: the shape that clips the photo, and the outline drawn
     * over it. The mask area covers the cut plane.
     *
     * @param crop the drawing of the case's shape
     * @param mask the drawing of the case's outline
     */
    public void setMask(GroupId group, Id crop, Id mask) {
        synchronized (mDocument) {
            AreaSVGArtwork artwork = getOrAddArea(group, SubGroupId.NOUSER_8, MASK_SUFFIX, AreaType.SVGArtwork)
                    .getAbstraction(AreaSVGArtwork.class);
            artwork.setMask(crop);
            artwork.setSvg(mask);
        }
    }

    /**
     * Sets the picture of the phone, drawn over the case on the cut plane.
     */
    public void setPhoneImage(GroupId group, Id image) {
        synchronized (mDocument) {
            getOrAddArea(group, SubGroupId.NOUSER_9, PHONE_SUFFIX, AreaType.ImageArtwork)
                    .getAbstraction(AreaImageArtwork.class).setImage(image);
        }
    }

    private Area getOrAddArea(GroupId group, SubGroupId layer, String suffix, AreaType type) {
        String areaId = group.name() + suffix;
        if (mDocument.hasArea(areaId)) {
            return mDocument.getArea(areaId);
        }
        Area area = mDocument.addArea(group, layer, areaId, type);
        area.set(mDocument.getPlaneBounds(group, PlaneType.SinglePageCut));
        return area;
    }
}
