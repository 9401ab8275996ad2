/*
 * Defines the advent calendar project type, which loads, creates and hands out its document model.
 * When the project is opened, the model is read from the project's "project.ppm" entry through a
 * data-source transaction and turned from XML into a ProjectDocumentAdventCalendar. initEmpty
 * instead builds a fresh document with an editor, stores it as the model, and saves the project
 * name and article list in one save call. Order export goes through order-text converters and
 * producers, and getAbstraction hands out an order-text model generator bound to this project.
 */
package de.brilaro.cewe.adventcalendar;

import de.brilaro.cewe.adventcalendar.migration.Migrate_ChangeSmallAdventCalendarIds;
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
import de.brilaro.core.collections.Collections;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.IOException;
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

public class CWProjectAdventCalendar extends CWProjectPPM<ProjectDocumentAdventCalendar> {
    /**
     * Because this is true, every parse runs scanDocument on the freshly unmarshalled model before
     * returning it.
     */
    private static final boolean DEBUG = true;


    /**
     * Returned by getProjectModelKind, so it names this project type.
     */
    public static final String ID="cwadventcalendar";

    public static final int ADV10 = 7564;
    public static final int ADV12 = 7576;


    public static final int ADV13 = 7723;
    public static final int ADV14 = 7724;
    public static final int ADV15 = 7725;

    public static final int ADV18 = 7789;
    public static final int ADV19 = 7790;
    public static final int ADV20 = 7793;
    public static final int ADV21 = 7792;
    public static final int ADV22 = 7791;


    @Override
    protected Optional<ProjectDocumentAdventCalendar> parseModel(DataSourceTransaction tx) {
        // Any Throwable, including the IOException from parseProject, is printed and turned into
        // an empty Optional, so a missing or malformed project.ppm never propagates as an
        // exception from here.
        try {
            return Optional.some(parseProject(tx, Path.create("project.ppm")));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Optional.none();
    }

    @Override
    protected List<Migration> getProjectMigrations() {
        List<Migration> list = new ArrayList<>();
        // Only one migration is registered for this project type.
        list.add(Migration.create(new Migrate_ChangeSmallAdventCalendarIds(), 2017, 9, 13, 11, 20, "Migrating old advent calendars to new ones."));
        return list;
    }

    @Override
    public <E> Optional<E> getAbstraction(Class<E> klass) {
        // Any of the three requested types yields a new generator built over this project's
        // resources on every call; the cast to E is unchecked, and every other type gets none.
        if(klass.equals(AdventCalendarOrderModel.class) || klass.equals(AdventCalendarOrderTxTModelGenerator.class) || klass.equals(OrderTxTModelGenerator.class)){
            return Optional.some((E)new AdventCalendarOrderTxTModelGenerator(getCWResources(),this));
        }

        return Optional.none();
    }

    @Override
    public List<Integer> getArticleIds() {
        // Needs a loaded model and returns a one-element list holding the model's article id as an
        // int.
        return Collections.asList(getModel().get().getArticleIdAsInt());
    }

    @Override
    public Class<ProjectDocumentAdventCalendar> getProjectModelType() {
        return ProjectDocumentAdventCalendar.class;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    /**
     * Inits an empty project with the given parameters.
     * @param size size of the advent calendar
     * @param materialId written as the project name
     * @param orientation the orientation of the advent calendar
     * @throws Exception if the project could not be saved
     */
    public void initEmpty(final int size, String materialId, UtilWDYPPM.Orientation orientation)throws Exception{
        AdventCalendarEditor editor = AdventCalendarEditor.create(getCWResources(),size, orientation);


        // The model must be set before getArticleIds, which reads it from the model.
        setModel(editor.getDocument());

        List<Integer> articleIds = getArticleIds();

        // The ids become decimal strings for CWArticles, so a list [7564] becomes {"7564"}.
        String[] articleIdsAsStringArray = new String[articleIds.size()];
        for(int i = 0 ; i < articleIds.size() ; i++){
            articleIdsAsStringArray[i] = ""+articleIds.get(i);
        }
        DTArticles.CWArticles cwArticlesModel = DTArticles.CWArticles.create(articleIdsAsStringArray);
        DTArticles dtArticles = new DTArticles(cwArticlesModel);
        // The article index is written only if writing the project name succeeded, because ifOk
        // skips it on an error; either error ends up in result.
        Result<None,DSErr> result = save(CWProject.SafeKind.Auto, tx -> {
            return Scrapers.writeProjectName(tx,materialId)
                    .ifOk(none -> CWProjectIndex.writeProjectArticles(tx, dtArticles));
        });

        if(!result.isOk()){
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
        // No postprocessor is supplied, so callers receive null here.
        return null;
    }

    private ProjectDocumentAdventCalendar parseProject(DataSourceTransaction tx, Path pathProject) throws IOException {
        // Loading and unmarshalling failures are caught inside the reader and returned as a DSErr,
        // so they reach the caller as an IOException raised below rather than being thrown from
        // the lambda.
        Result<ProjectDocumentAdventCalendar, DSErr> doc = DS.read(tx, pathProject, (InputStream stream) -> {
            try {
                Document document = XMLHelper.load(stream);
                ProjectDocumentAdventCalendar model = new XMLUnmarshaller().unmarshal(document.getDocumentElement(), ProjectDocumentAdventCalendar.class);

                if(DEBUG) {
                    model.scanDocument();
                }

                return Result.<ProjectDocumentAdventCalendar, DSErr>ok(model);
            } catch (Throwable t) {
                return Result.err(DSErr.auto(t));
            }
        });

        if(!doc.isOk()){
            throw new IOException(doc.getErr().asException());
        }

        return doc.get();
    }
}
