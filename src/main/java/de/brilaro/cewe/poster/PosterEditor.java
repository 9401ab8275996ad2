package de.brilaro.cewe.poster;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.poster.ConstructionManualPoster;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;

/**
 * Editor of a poster or wall decoration document: one page (the group Cover) whose cut is the
 * page of the article's construction manual, turned to landscape if the document's orientation
 * turns it by 90 degrees; the bleed lies around it, the safe margin as far within. A new poster
 * has one photo area covering the page with its bleed. Every change synchronizes on the document.
 */
public class PosterEditor implements ModelEditor<ProjectDocumentPoster> {

    static final GroupId PAGE = GroupId.Cover;

    private final CWResources mResources;
    private ProjectDocumentPoster mDocument;

    private PosterEditor(CWResources resources, ProjectDocumentPoster document) {
        mResources = resources;
        mDocument = document;
    }

    public static PosterEditor edit(CWResources resources, ProjectDocumentPoster document) {
        return new PosterEditor(resources, document);
    }

    /**
     * Makes the page of a new poster of the article.
     *
     * @throws EntityNotFoundException if the article has no poster manual
     */
    public static PosterEditor create(CWResources resources, int articleId, UtilWDYPPM.Orientation orientation) throws EntityNotFoundException {
        ProjectDocumentPoster document = new ProjectDocumentPoster();
        PosterEditor editor = new PosterEditor(resources, document);
        synchronized (document) {
            document.setOrientation(orientation);
            document.addGroup(PAGE);
            for (SubGroupId id : SubGroupId.values()) {
                document.addSubGroup(PAGE, id);
            }
            editor.setPlanes(articleId);
            Area photo = document.addArea(PAGE, SubGroupId.USER(), AreaType.Image);
            photo.set(document.getPlaneBounds(PAGE, PlaneType.SinglePageBleed));
        }
        return editor;
    }

    @Override
    public void setModel(ProjectDocumentPoster document) {
        mDocument = document;
    }

    public ProjectDocumentPoster getDocument() {
        return mDocument;
    }

    public CWResources getResources() {
        return mResources;
    }

    /**
     * Sets the article and the planes of its manual.
     */
    private void setPlanes(int articleId) throws EntityNotFoundException {
        ConstructionManualPoster.Page page = mResources.getConstructionManualsProvider().getConstructionManualPoster(articleId)
                .getProduction().getPage();
        float w = tenths(page.getWidth());
        float h = tenths(page.getHeight());
        int degrees = Math.abs(mDocument.getOrientation().getDegrees());
        if (degrees == 90) {
            float t = w;
            w = h;
            h = t;
        }
        float b = tenths(page.getBleed());
        mDocument.setArticleId(Integer.toString(articleId));
        mDocument.putPlane(PAGE, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, w, h)));
        mDocument.putPlane(PAGE, PlaneType.SinglePageBleed, new Plane(new RectF(-b, -b, w + b, h + b)));
        mDocument.putPlane(PAGE, PlaneType.SinglePageSafe, new Plane(new RectF(b, b, w - b, h - b)));
    }

    private static float tenths(Scalar<Scalar.UnitLength> length) {
        return (float) length.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
    }

    /**
     * Makes the poster one of another article, with the planes of its manual.
     *
     * @param scaleAreas whether the areas are scaled with the page (for a page of the same
     *                   proportions); else the caller places them
     * @throws IllegalArgumentException if the article has no poster manual
     */
    public void changeArticleId(int articleId, boolean scaleAreas) {
        synchronized (mDocument) {
            float oldW = getRight(PAGE);
            float oldH = getBottom(PAGE);
            try {
                setPlanes(articleId);
            } catch (EntityNotFoundException e) {
                throw new IllegalArgumentException("no poster article " + articleId, e);
            }
            if (scaleAreas) {
                float fx = getRight(PAGE) / oldW;
                float fy = getBottom(PAGE) / oldH;
                for (Area a : mDocument.getGroup(PAGE).getSortedAreas()) {
                    a.set(new RectF(a.getLeft() * fx, a.getTop() * fy, (a.getLeft() + a.getWidth()) * fx, (a.getTop() + a.getHeight()) * fy));
                }
            }
        }
    }

    /**
     * @return the right edge of the group's cut, its width
     */
    public float getRight(GroupId group) {
        return mDocument.getPlaneBounds(group, PlaneType.SinglePageCut).right;
    }

    /**
     * @return the bottom edge of the group's cut, its height
     */
    public float getBottom(GroupId group) {
        return mDocument.getPlaneBounds(group, PlaneType.SinglePageCut).bottom;
    }
}
