/*
 * Rewrites the article id on the root element of a project's XML document, from an old small
 * calendar id to its successor, using a fixed map. apply parses the document from the transaction
 * and replaces the id of a matching root. It writes the whole document back to project.ppm only if
 * an id was replaced. A null parse result, or a root without a mapped id, returns none and writes
 * nothing. describe reports the class name and the map.
 */
package de.brilaro.cewe.adventcalendar.migration;

import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.HashMap;
import java.util.Map;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * The small advent calendars of 2016 (ADV13, ADV14, ADV15) were replaced by the articles of 2017
 * (ADV20, ADV21, ADV22) of the same size; a calendar of an old article becomes one of its
 * successor. Others are left alone.
 */
public class Migrate_ChangeSmallAdventCalendarIds implements ProjectProcessor<None> {

    private static final Path PPM = Path.create("project.ppm");

    /**
     * Keys and values are the decimal text of the int ids, so they compare directly with the
     * attribute's string value.
     */
    static final Map<String, String> SUCCESSORS = new HashMap<>();

    static {
        SUCCESSORS.put(Integer.toString(CWProjectAdventCalendar.ADV13), Integer.toString(CWProjectAdventCalendar.ADV20));
        SUCCESSORS.put(Integer.toString(CWProjectAdventCalendar.ADV14), Integer.toString(CWProjectAdventCalendar.ADV21));
        SUCCESSORS.put(Integer.toString(CWProjectAdventCalendar.ADV15), Integer.toString(CWProjectAdventCalendar.ADV22));
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        XMLDoc doc = XMLDoc.parse(tx);
        if (doc == null) {
            return Result.none();
        }
        boolean changed = false;
        // The XPath matches only the document element, and only when it carries articleId; an id
        // not in the map gives a null successor and stays as it is.
        for (XMLElement root : doc.match("/*[@articleId]")) {
            String successor = SUCCESSORS.get(root.getAttribute("articleId"));
            if (successor != null) {
                root.setAttribute("articleId", successor);
                changed = true;
            }
        }
        // A project that is already migrated has no old id left, so running the migration on it
        // again writes nothing.
        if (!changed) {
            return Result.none();
        }
        // The whole parsed document, not just the changed attribute, is written to project.ppm
        // through the same transaction, and DS.write's result is returned.
        return DS.write(tx, PPM, out -> {
            doc.getDocument().write(out);
            return Result.none();
        });
    }

    @Override
    public JSONObject describe() {
        return new JSONObject().put("migration", getClass().getSimpleName()).put("successors", SUCCESSORS.toString());
    }
}
