package de.brilaro.cewe.calendar;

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
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * Project type for calendars, read from project.ppm and identified by the kind ID. The
 * calendariums of its months are graphics in its data (calendarium/MonthN.svg).
 */
public class CWProjectCalendar extends CWProjectPPM<ProjectDocumentCalendar> {

    public static final String ID = "cwcalendar";

    /**
     * Reading or unmarshalling failures of project.ppm give none.
     */
    @Override
    protected Optional<ProjectDocumentCalendar> parseModel(DataSourceTransaction tx) {
        Result<ProjectDocumentCalendar, DSErr> doc = DS.read(tx, PPM_PATH, stream -> {
            try {
                Document document = XMLHelper.load(stream);
                return Result.ok(new XMLUnmarshaller().unmarshal(document.getDocumentElement(), ProjectDocumentCalendar.class));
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
    public Class<ProjectDocumentCalendar> getProjectModelType() {
        return ProjectDocumentCalendar.class;
    }

    @Override
    public String getProjectModelKind() {
        return ID;
    }

    /**
     * Makes the pages of the calendar and saves it with its calendariums, its name and its article
     * in the project index.
     *
     * @param title       the text on the cover
     * @param projectName the name of the project; empty keeps the name it was created with
     * @param withCover   whether the calendar has a cover before its months
     * @throws Exception if the article has no calendar manual or the project can't be saved
     */
    public void initEmpty(int articleId, String title, String projectName, CalendariumSettings settings, boolean withCover) throws Exception {
        ProjectDocumentCalendar document = new ProjectDocumentCalendar();
        final Map<String, String> calendariums = CalendarEditor.create(getCWResources(), document, articleId, title, settings, withCover,
                getData().getId());
        setModel(document);
        DTArticles articles = new DTArticles(DTArticles.CWArticles.create(Integer.toString(articleId)));
        Result<None, DSErr> result = save(CWProject.SafeKind.Auto, tx -> {
            Result<None, DSErr> r = projectName == null || projectName.isEmpty() ? Result.none() : Scrapers.writeProjectName(tx, projectName);
            for (Map.Entry<String, String> c : calendariums.entrySet()) {
                r = r.ifOk(n -> DS.write(tx, Path.create(c.getKey().split("/")), out -> {
                    out.write(c.getValue().getBytes(StandardCharsets.UTF_8));
                    return Result.none();
                }));
            }
            return r.ifOk(n -> CWProjectIndex.writeProjectArticles(tx, articles));
        });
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
