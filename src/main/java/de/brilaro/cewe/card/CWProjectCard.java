package de.brilaro.cewe.card;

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
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.GroupId;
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
 * Project type for greeting cards, read from project.ppm and identified by the kind ID.
 */
public class CWProjectCard extends CWProjectPPM<ProjectDocumentCard> {

    public static final String ID = "cwcard";

    /**
     * Reading or unmarshalling failures of project.ppm give none.
     */
    @Override
    protected Optional<ProjectDocumentCard> parseModel(DataSourceTransaction tx) {
        Result<ProjectDocumentCard, DSErr> doc = DS.read(tx, PPM_PATH, stream -> {
            try {
                Document document = XMLHelper.load(stream);
                return Result.ok(new XMLUnmarshaller().unmarshal(document.getDocumentElement(), ProjectDocumentCard.class));
            } catch (Throwable t) {
                return Result.err(DSErr.auto(t));
            }
        });
        return doc.isOk() ? Optional.some(doc.get()) : Optional.none();
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        return new ArrayList<>();
    }

    /**
     * The order model generator (one page per page of the card), new on each call; none for any
     * other type.
     */
    @Override
    public <E> Optional<E> getAbstraction(Class<E> klass) {
        if (klass.equals(OrderTxTModelGenerator.class) || klass.equals(PosterOrderTxTModelGenerator.class)) {
            return Optional.some((E) new PosterOrderTxTModelGenerator(this));
        }
        return Optional.none();
    }

    /**
     * Expects a loaded model: the document's article.
     */
    @Override
    public List<Integer> getArticleIds() {
        return Collections.singletonList(getModel().get().getArticleIdAsInt());
    }

    @Override
    public Class<ProjectDocumentCard> getProjectModelType() {
        return ProjectDocumentCard.class;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    /**
     * Makes an empty card of the article (its pages, a photo area on the front, one design slot
     * without design) and saves it under the name.
     *
     * @throws Exception if the article has no card manual or the project can't be saved
     */
    public void createEmpty(CWResources resources, int articleId, String projectName) throws Exception {
        ProjectDocumentCard document = new ProjectDocumentCard();
        CardEditor.setupPages(resources, document, articleId);
        document.setDesigns(Collections.singletonList(null));
        saveNew(document, articleId, projectName);
    }

    /**
     * Makes a card of the article with the design on its pages and saves it under the name.
     *
     * @throws Exception if the article has no card manual, the design can't be applied or the
     *                   project can't be saved
     */
    public void createWithDesign(CWResources resources, int articleId, String projectName, Design design) throws Exception {
        ProjectDocumentCard document = new ProjectDocumentCard();
        GroupId[] pages = CardEditor.setupPages(resources, document, articleId);
        design.applyToPPM(resources, document, pages, getData());
        document.setDesigns(Collections.singletonList(design.getDesignId()));
        saveNew(document, articleId, projectName);
    }

    private void saveNew(ProjectDocumentCard document, int articleId, String projectName) throws Exception {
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
