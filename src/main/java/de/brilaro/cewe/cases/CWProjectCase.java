package de.brilaro.cewe.cases;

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
import de.brilaro.cewe.wci.Product;
import de.brilaro.cewe.wci.ProductInfo;
import de.brilaro.cewe.wci.VariantData;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * Project type for phone cases, read from project.ppm and identified by the kind ID.
 */
public class CWProjectCase extends CWProjectPPM<ProjectDocumentCase> {

    public static final String ID = "cwcases";

    private static final Path PROJECT_PATH = Path.create("project.ppm");

    /**
     * Any failure while reading or unmarshalling project.ppm yields none.
     */
    @Override
    protected Optional<ProjectDocumentCase> parseModel(DataSourceTransaction tx) {
        Result<ProjectDocumentCase, DSErr> doc = DS.read(tx, PROJECT_PATH, (InputStream stream) -> {
            try {
                Document document = XMLHelper.load(stream);
                return Result.<ProjectDocumentCase, DSErr>ok(new XMLUnmarshaller().unmarshal(document.getDocumentElement(), ProjectDocumentCase.class));
            } catch (Throwable t) {
                return Result.err(DSErr.auto(t));
            }
        });
        if (!doc.isOk()) {
            doc.logErr();
            return Optional.none();
        }
        return Optional.some(doc.get());
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        return new ArrayList<>();
    }

    /**
     * The order model generator (the case's one page, its photo cut from the bleed plane; the mask
     * and the phone's picture are artwork and not printed), new on each call; none for any other
     * type.
     */
    @Override
    public <E> Optional<E> getAbstraction(Class<E> klass) {
        if (klass.equals(OrderTxTModelGenerator.class) || klass.equals(PosterOrderTxTModelGenerator.class)) {
            return Optional.some((E) new PosterOrderTxTModelGenerator(this));
        }
        return Optional.none();
    }

    /**
     * Holds exactly one id, the document's article id; needs a loaded model.
     */
    @Override
    public List<Integer> getArticleIds() {
        List<Integer> ids = new ArrayList<>(1);
        ids.add(getModel().get().getArticleIdAsInt());
        return ids;
    }

    @Override
    public Class<ProjectDocumentCase> getProjectModelType() {
        return ProjectDocumentCase.class;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    /**
     * Makes the empty case for a device's case variant and saves it.
     *
     * @param articleId             the article the case is ordered as
     * @param projectName           the name shown in the project lists
     * @param deviceMarketingName   the device the case is for
     * @param variantData           the design data of the variant: page size and bleed
     * @param productInfo           the production facts, to check the design's scale; null skips
     *                              the check
     * @param variant               the case variant of the case service
     * @param model                 the device's model
     * @param supplier              the device's supplier
     * @param translatedDescription the case's description in the user's language
     * @throws CaseEditor.EditorException when the page can't be made from the design data
     * @throws Exception                  when the project can't be saved
     */
    public void initEmpty(int articleId, String projectName, String deviceMarketingName, VariantData variantData,
                          ProductInfo productInfo, Product.Variant variant, String model, String supplier,
                          String translatedDescription) throws Exception {
        ProjectDocumentCase document = ProjectDocumentCase.createEmpty();
        CaseEditor.setupDocument(document, articleId, variantData, productInfo);
        document.setDeviceMarketingName(deviceMarketingName);
        document.setVariant(variant);
        document.setModel(model);
        document.setSupplier(supplier);
        document.setTranslatedDescription(translatedDescription);

        // The model must be set before the save, which writes the current model.
        setModel(document);
        DTArticles articles = new DTArticles(DTArticles.CWArticles.create(Integer.toString(articleId)));
        Result<None, DSErr> result = save(CWProject.SafeKind.Auto, tx -> Scrapers.writeProjectName(tx, projectName)
                .ifOk(none -> CWProjectIndex.writeProjectArticles(tx, articles)));
        if (!result.isOk()) {
            throw new Exception(result.getErr().asException());
        }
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
        return null;
    }
}
