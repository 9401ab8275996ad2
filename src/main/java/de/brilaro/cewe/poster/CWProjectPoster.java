package de.brilaro.cewe.poster;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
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
 * Project type for posters, read from project.ppm and identified by the kind ID.
 */
public class CWProjectPoster extends CWProjectPPM<ProjectDocumentPoster> {

    public static final String ID = "cwposter";

    /**
     * Reading or unmarshalling failures of project.ppm give none.
     */
    @Override
    protected Optional<ProjectDocumentPoster> parseModel(DataSourceTransaction tx) {
        Result<ProjectDocumentPoster, DSErr> doc = DS.read(tx, PPM_PATH, stream -> {
            try {
                Document document = XMLHelper.load(stream);
                return Result.ok(new XMLUnmarshaller().unmarshal(document.getDocumentElement(), ProjectDocumentPoster.class));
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
     * The order model generator, new on each call; none for any other type.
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
    public Class<ProjectDocumentPoster> getProjectModelType() {
        return ProjectDocumentPoster.class;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    /**
     * Makes the page of the article and saves the project under the name, with its article in the
     * project index.
     *
     * @param orientation turned by 90 degrees for a landscape page
     * @throws Exception if the article has no poster manual or the project can't be saved
     */
    public void initEmpty(int articleId, String projectName, UtilWDYPPM.Orientation orientation) throws Exception {
        PosterEditor editor = PosterEditor.create(getCWResources(), articleId, orientation);
        setModel(editor.getDocument());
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
