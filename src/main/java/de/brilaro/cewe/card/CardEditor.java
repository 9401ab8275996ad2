package de.brilaro.cewe.card;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.ModelEditor;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.card.ConstructionManualCard;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.xtci.EntityNotFoundException;

/**
 * Editor of a greeting card document: its pages in print order, front outside, the two inside
 * pages of a folded card, back outside; each a page of the article's construction manual. Every
 * change synchronizes on the document.
 */
public class CardEditor implements ModelEditor<ProjectDocumentCard> {

    /** The pages of a folded card, in print order. */
    static final GroupId[] FOLDED = {GroupId.Exterior_Front0, GroupId.Interior_Front0, GroupId.Interior_Back0, GroupId.Exterior_Back0};
    /** The pages of a flat card. */
    static final GroupId[] SIMPLEX = {GroupId.Exterior_Front0, GroupId.Exterior_Back0};

    private final CWResources mResources;
    private ProjectDocumentCard mDocument;

    private CardEditor(CWResources resources, ProjectDocumentCard document) {
        mResources = resources;
        mDocument = document;
    }

    public static CardEditor edit(CWResources resources, ProjectDocumentCard document) {
        return new CardEditor(resources, document);
    }

    /**
     * Makes the pages of a card of the article, with a photo area covering the front.
     *
     * @return the pages, in print order
     * @throws EntityNotFoundException if the article has no card manual
     */
    static GroupId[] setupPages(CWResources resources, ProjectDocumentCard document, int articleId) throws EntityNotFoundException {
        ConstructionManualCard manual = resources.getConstructionManualsProvider().getConstructionManualCard(articleId);
        float w = tenths(manual.getWidth());
        float h = tenths(manual.getHeight());
        float b = tenths(manual.getBleed());
        GroupId[] pages = manual.isSimplexType() ? SIMPLEX : FOLDED;
        synchronized (document) {
            document.setArticleId(Integer.toString(articleId));
            for (GroupId id : pages) {
                document.addGroup(id);
                for (SubGroupId layer : SubGroupId.values()) {
                    document.addSubGroup(id, layer);
                }
                document.putPlane(id, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, w, h)));
                document.putPlane(id, PlaneType.SinglePageBleed, new Plane(new RectF(-b, -b, w + b, h + b)));
                document.putPlane(id, PlaneType.SinglePageSafe, new Plane(new RectF(b, b, w - b, h - b)));
            }
            document.addArea(pages[0], SubGroupId.USER(), AreaType.Image).set(document.getPlaneBounds(pages[0], PlaneType.SinglePageBleed));
        }
        return pages;
    }

    private static float tenths(Scalar<Scalar.UnitLength> length) {
        return (float) length.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
    }

    @Override
    public void setModel(ProjectDocumentCard document) {
        mDocument = document;
    }

    public ProjectDocumentCard getDocument() {
        return mDocument;
    }

    public CWResources getResources() {
        return mResources;
    }

    /**
     * @return true if the page is upright, so that the inside pages of the open card lie side by
     * side (left and right) rather than one above the other
     */
    public boolean isOrientationHorizontal(GroupId group) {
        RectF cut = mDocument.getPlaneBounds(group, PlaneType.SinglePageCut);
        return cut.bottom - cut.top >= cut.right - cut.left;
    }
}
