/*
 * Postcard project type that reads its document from project.ppm and builds new postcards.
 * initEmpty gives both sides every sub-group and the cut, bleed and safe planes from the article's
 * construction manual. It then fills the image side with one full-bleed photo or with the areas of
 * a style template, and adds an address area in the lower right of the address side's safe area.
 * Finally it sets the model and saves the project name and article. Ordering reuses the poster's
 * order model generator with the OrderTxT converter and producer, and has no postprocessor.
 */
package de.brilaro.cewe.postcard;

import com.brilaro.wdg.RectF;
import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.applib.postcard.ui.task.style.UIS_Style;
import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.poster.PosterOrderTxTModelGenerator;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.productdefinition.card.ConstructionManualCard;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;

/**
 * Project type for postcards, read from project.ppm and identified by the kind ID. A postcard has
 * its image side, laid out by a style template, and its address side, whose right half holds the
 * recipient's address.
 */
public class CWProjectPostcard extends CWProjectPPM<ProjectDocumentPostcard> {

    public static final String ID = "cwpostcard";

    /** The id of the address area on the address side. */
    public static final String ADDRESS_AREA_ID = "Address";

    /**
     * Reading or unmarshalling failures of project.ppm give none.
     */
    @Override
    protected Optional<ProjectDocumentPostcard> parseModel(DataSourceTransaction tx) {
        // Any Throwable raised while loading or unmarshalling becomes a DSErr, so a broken file,
        // including one that fails with a runtime error, yields none instead of an exception.
        Result<ProjectDocumentPostcard, DSErr> doc = DS.read(tx, PPM_PATH, stream -> {
            try {
                Document document = XMLHelper.load(stream);
                return Result.ok(new XMLUnmarshaller().unmarshal(document.getDocumentElement(), ProjectDocumentPostcard.class));
            } catch (Throwable t) {
                return Result.err(DSErr.auto(t));
            }
        });
        // The error itself is dropped, so callers only learn that no model was read.
        return doc.isOk() ? Optional.some(doc.get()) : Optional.none();
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        return new ArrayList<>();
    }

    /**
     * The order model generator (its two sides), new on each call; none for any other type.
     */
    @Override
    public <E> Optional<E> getAbstraction(Class<E> klass) {
        // Either key yields a new poster generator built on this project. equals compares exact
        // classes, so any other class, including a supertype, gives none.
        if (klass.equals(OrderTxTModelGenerator.class) || klass.equals(PosterOrderTxTModelGenerator.class)) {
            return Optional.some((E) new PosterOrderTxTModelGenerator(this));
        }
        return Optional.none();
    }

    @Override
    public List<Integer> getArticleIds() {
        // Needs a loaded model. The id is parsed from the string that initEmpty stores.
        return Collections.singletonList(getModel().get().getArticleIdAsInt());
    }

    @Override
    public Class<ProjectDocumentPostcard> getProjectModelType() {
        return ProjectDocumentPostcard.class;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    /**
     * Makes the two sides of a postcard of the article and saves it under the name.
     *
     * @param styleTemplate the style template of the image side (see {@link UIS_Style}); null for
     *                      one photo covering the side
     * @param address       the recipient; null leaves the address a placeholder
     * @throws Exception if the article has no postcard manual, the template is unknown, or the
     *                   project can't be saved
     */
    public void initEmpty(int articleId, String projectName, String styleTemplate, Address address) throws Exception {
        // All plane and area coordinates below are floats in tenths of a millimetre, with the
        // origin at the cut's top-left corner.
        ConstructionManualCard manual = getCWResources().getConstructionManualsProvider().getConstructionManualPostcard(articleId);
        float w = tenths(manual.getWidth());
        float h = tenths(manual.getHeight());
        float b = tenths(manual.getBleed());
        ProjectDocumentPostcard document = new ProjectDocumentPostcard();
        // The new document is changed only under its own lock, the same way PosterEditor builds a
        // poster.
        synchronized (document) {
            document.setArticleId(Integer.toString(articleId));
            // Both sides get the same planes. With w=1480, h=1050 and b=20, the bleed is
            // (-20,-20,1500,1070) and the safe area is (20,20,1460,1030).
            for (GroupId id : new GroupId[]{GroupId.ImageSide, GroupId.AddressSide}) {
                document.addGroup(id);
                for (SubGroupId layer : SubGroupId.values()) {
                    document.addSubGroup(id, layer);
                }
                document.putPlane(id, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, w, h)));
                document.putPlane(id, PlaneType.SinglePageBleed, new Plane(new RectF(-b, -b, w + b, h + b)));
                document.putPlane(id, PlaneType.SinglePageSafe, new Plane(new RectF(b, b, w - b, h - b)));
            }
            if (styleTemplate == null) {
                // The photo covers the bleed, so it still runs to the edge after cutting.
                document.addArea(GroupId.ImageSide, SubGroupId.USER(), AreaType.Image)
                        .set(document.getPlaneBounds(GroupId.ImageSide, PlaneType.SinglePageBleed));
            } else {
                LayoutProvider layouts = getCWResources().getLayoutProvider();
                LayoutProvider.LayoutFilterRef filter = layouts.loadLayoutFilters(Collections.singletonList(UIS_Style.POSTCARD_LAYOUTS));
                // Template areas are used at their given position without scaling to the page. A
                // left of 100, top of 50, width of 600 and height of 400 become
                // RectF(100,50,700,450). Any kind other than IMAGE becomes an Html area.
                for (de.brilaro.cewe.resources.layout.Area a : layouts.getTemplateById(styleTemplate, filter).getLayout().getAreas()) {
                    document.addArea(GroupId.ImageSide, SubGroupId.USER(),
                            a.getKind() == de.brilaro.cewe.resources.layout.Area.Kind.IMAGE ? AreaType.Image : AreaType.Html)
                            .set(new RectF(a.getLeft(), a.getTop(), a.getLeft() + a.getWidth(), a.getTop() + a.getHeight()));
                }
            }
            RectF safe = document.getPlaneBounds(GroupId.AddressSide, PlaneType.SinglePageSafe);
            // With the safe area above, mid is 740. The address area starts 5% of the right half
            // past mid (740+720*0.05=776) and 40% down the safe height (20+1010*0.4=424), giving
            // RectF(776,424,1460,1030).
            float mid = (safe.left + safe.right) / 2f;
            // The fixed id lets the address area be found again. The AreaHtmlWithAddress
            // abstraction carries the address.
            AreaHtmlWithAddress addressArea = document.addArea(GroupId.AddressSide, SubGroupId.USER(), ADDRESS_AREA_ID, AreaType.HtmlWithAddress)
                    .getAbstraction(AreaHtmlWithAddress.class);
            addressArea.getArea().set(new RectF(mid + (safe.right - mid) * 0.05f, safe.top + (safe.bottom - safe.top) * 0.4f, safe.right, safe.bottom));
            addressArea.setAddress(address);
        }
        // The model is set only once it is complete. The save writes the project name and, only if
        // that succeeds, the article into the project index. Any error is rethrown as an
        // Exception.
        setModel(document);
        DTArticles articles = new DTArticles(DTArticles.CWArticles.create(Integer.toString(articleId)));
        Result<None, DSErr> result = save(CWProject.SafeKind.Auto, tx -> Scrapers.writeProjectName(tx, projectName)
                .ifOk(none -> CWProjectIndex.writeProjectArticles(tx, articles)));
        if (!result.isOk()) {
            throw new Exception(result.getErr().asException());
        }
    }

    private static float tenths(Scalar<Scalar.UnitLength> length) {
        // The value is not rounded, unlike lengths written to the order file.
        return (float) length.getAs(Scalar.UnitLength.TenthsOfAMillimeter).getValue();
    }

    @Override
    public XTCIConverter createXTCIConverter() {
        return new OrderTxTConverter();
    }

    @Override
    public XTCIProducer createXTCIProducer() {
        return new OrderTxTProducer();
    }

    @Override
    public XTCIPostprocessor createXTCIPostprocessor() {
        // As with the poster, the order has no postprocessing step, and null is returned.
        return null;
    }
}
