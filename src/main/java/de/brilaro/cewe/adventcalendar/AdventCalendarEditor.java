package de.brilaro.cewe.adventcalendar;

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
 * Editor of an advent calendar document: its printed front over the doors, one page (the group
 * Cover) whose cut is the page of the article's construction manual, turned to landscape by an
 * orientation of 90 degrees; the bleed lies around it, the safe margin as far within. A new
 * calendar has one photo area covering the page with its bleed. Every change synchronizes on the
 * document.
 */
public class AdventCalendarEditor implements ModelEditor<ProjectDocumentAdventCalendar> {

    static final GroupId PAGE = GroupId.Cover;

    private final CWResources mResources;
    private ProjectDocumentAdventCalendar mDocument;

    private AdventCalendarEditor(CWResources resources, ProjectDocumentAdventCalendar document) {
        mResources = resources;
        mDocument = document;
    }

    public static AdventCalendarEditor edit(CWResources resources, ProjectDocumentAdventCalendar document) {
        return new AdventCalendarEditor(resources, document);
    }

    /**
     * Makes the page of a new advent calendar of the article.
     *
     * @throws EntityNotFoundException if the article has no advent calendar manual
     */
    public static AdventCalendarEditor create(CWResources resources, int articleId, UtilWDYPPM.Orientation orientation)
            throws EntityNotFoundException {
        ConstructionManualPoster.Page page = resources.getConstructionManualsProvider().getConstructionManualAdventCalendar(articleId)
                .getProduction().getPage();
        float w = tenths(page.getWidth());
        float h = tenths(page.getHeight());
        if (Math.abs(orientation.getDegrees()) == 90) {
            float t = w;
            w = h;
            h = t;
        }
        float b = tenths(page.getBleed());
        ProjectDocumentAdventCalendar document = new ProjectDocumentAdventCalendar();
        synchronized (document) {
            document.setArticleId(Integer.toString(articleId));
            document.addGroup(PAGE);
            for (SubGroupId id : SubGroupId.values()) {
                document.addSubGroup(PAGE, id);
            }
            document.putPlane(PAGE, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, w, h)));
            document.putPlane(PAGE, PlaneType.SinglePageBleed, new Plane(new RectF(-b, -b, w + b, h + b)));
            document.putPlane(PAGE, PlaneType.SinglePageSafe, new Plane(new RectF(b, b, w - b, h - b)));
            Area photo = document.addArea(PAGE, SubGroupId.USER(), AreaType.Image);
            photo.set(document.getPlaneBounds(PAGE, PlaneType.SinglePageBleed));
        }
        return new AdventCalendarEditor(resources, document);
    }

    private static float tenths(Scalar<Scalar.UnitLength> length) {
        return (float) length.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
    }

    @Override
    public void setModel(ProjectDocumentAdventCalendar document) {
        mDocument = document;
    }

    public ProjectDocumentAdventCalendar getDocument() {
        return mDocument;
    }

    public CWResources getResources() {
        return mResources;
    }
}
