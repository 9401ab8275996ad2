package de.brilaro.cewe.printcreative;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTModelGenerator;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.poster.PosterOrderTxTModelGenerator;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.text.UtilText;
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
 * Project type for creative prints (photo prints with a design): a document of single pages, one
 * print each, ordered as its article's single-page product; read from project.ppm.
 */
public class CWProjectPrintCreative extends CWProjectPPM<ProjectDocument> {

    public static final String ID = "cwprintcreative";

    /**
     * Reading or unmarshalling failures of project.ppm give none.
     */
    @Override
    protected Optional<ProjectDocument> parseModel(DataSourceTransaction tx) {
        Result<ProjectDocument, DSErr> doc = DS.read(tx, PPM_PATH, stream -> {
            try {
                Document document = XMLHelper.load(stream);
                return Result.ok(new XMLUnmarshaller().unmarshal(document.getDocumentElement(), ProjectDocument.class));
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
     * The order model generator of single-page products, new on each call; none for any other type.
     */
    @Override
    public <E> Optional<E> getAbstraction(Class<E> klass) {
        if (klass.equals(OrderTxTModelGenerator.class) || klass.equals(PosterOrderTxTModelGenerator.class)) {
            return Optional.some((E) new PosterOrderTxTModelGenerator(this));
        }
        return Optional.none();
    }

    /**
     * @return the document's article; empty while no model is loaded or no article is chosen yet
     */
    @Override
    public List<Integer> getArticleIds() {
        if (!getModel().isPresent() || UtilText.isBlank(getModel().get().getArticleId())) {
            return Collections.emptyList();
        }
        return Collections.singletonList(getModel().get().getArticleIdAsInt());
    }

    @Override
    public Class<ProjectDocument> getProjectModelType() {
        return ProjectDocument.class;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    /**
     * Gives the project an empty document, without pages or article yet, and saves it under the
     * name.
     *
     * @throws Exception if the project can't be saved
     */
    public void initEmpty(String projectName) throws Exception {
        setModel(new ProjectDocument());
        Result<None, DSErr> result = save(CWProject.SafeKind.Auto, tx -> Scrapers.writeProjectName(tx, projectName));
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
