/*
 * Rewrites the previewURI and videoURI entries inside the JSON values of video-properties elements
 * so that old data source ids point to their new data sources, then writes the whole document
 * back. apply parses the document from the transaction and finds the document's own Id through
 * docId. It then rewrites each parsable URI through one mapping switch and serialises the JSON
 * back into its element. The document is written only after every element has been changed in
 * memory, so a missing or unparsable document leaves storage untouched.
 */
package de.brilaro.cewe.ppm.migration.common;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class Migrate_RewriteUrisInVideoProperties implements ProjectProcessor<None> {
    /**
     * Data source ids found in old URIs; the switch in apply maps each of them to its new data
     * source and path.
     */
    private static final String UID_SMB = "smb";
    private static final String UID_DROPBOX = "dropbox";
    private static final String UID_ASSETS = "assets";
    private static final String UID_CWRES = "cw";
    private static final String UID_PRODUCTION_BACKGROUNDS = "cewe-production-backgrounds";
    private static final String UID_CMP = "cwcloud";
    private static final String UID_RAW = "cewe-raw";
    private static final String UID_DATA = "data";

    private final CWProject<?> mProjectManager;

    public Migrate_RewriteUrisInVideoProperties(CWProject<?> projectManager) {
        mProjectManager = projectManager;

    }

    /**
     * Returns the Id of project.ppm if it exists, else that of prints.xml, else null; an exists
     * call that fails counts as absent.
     */
    Id docId(DataSourceTransaction tx) {
        for (Path p : new Path[]{Path.create("project.ppm"), Path.create("prints.xml")}) {
            Result<Boolean, DSErr> exists = DS.exists(tx, p);
            if (exists.isOk() && exists.get()) {
                return DS.get(tx, p).get().get(DTId.class).get();
            }
        }
        return null;
    }


    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        // With no parsable document there is nothing to migrate, so nothing is written.
        XMLDoc xmlDoc = XMLDoc.parse(tx);
        if (xmlDoc == null) {
            return Result.none();
        }

        Id docId = docId(tx);

        List<XMLElement> match = new ArrayList<>();
        match.addAll(xmlDoc.match("//*[@th]"));

        for (XMLElement el : match) {
            Map<String, String> urisByKey = new HashMap<>();

            // Only video-properties elements contribute URIs; for all other th values the map
            // stays empty and the write-back below is skipped.
            if (el.getAttribute("th") != null && el.getAttribute("th").equals("de.brilaro.cewe.wdyppm.v1.PropertiesVideo")) {
                try {
                    JSONObject propertiesVideo = new JSONObject(el.getValue());
                    urisByKey.put("previewURI", propertiesVideo.optString("previewURI"));
                    urisByKey.put("videoURI", propertiesVideo.optString("videoURI"));
                } catch (JSONException e) {
                    LoggerFactory.getLogger(Migrate_RewriteUrisInVideoProperties.class).error("Could not find all URIs for VideoProperties! (" + el.getValue() + ")");
                }
            }

            for (String key : urisByKey.keySet()) {

                // A value that doesn't parse as an Id keeps its original string, which is then
                // written back unchanged.
                Optional<Id> oId = Id.parse(urisByKey.get(key));
                if (oId.isPresent()) {
                    Id newId;

                    switch (oId.get().getDataSourceId()) {
                        // Example: a cewe-raw Id whose last segment is a.jpg becomes a cw Id with
                        // segments raw and a.jpg; assets, cwcloud and production backgrounds keep
                        // only the last segment in the same way.
                        case UID_RAW -> {
                            newId = Id.create(UID_CWRES, "raw", oId.get().getLastSegment());
                        }

                        case UID_ASSETS -> {
                            newId = Id.create(UID_CWRES, "assets", oId.get().getLastSegment());
                        }

                        case UID_CMP -> {
                            newId = Id.create(UID_CMP, "Photo", oId.get().getLastSegment());
                        }

                        case UID_PRODUCTION_BACKGROUNDS -> {
                            newId = Id.create(UID_CWRES, "backgrounds", oId.get().getLastSegment());
                        }

                        // Dropbox keeps every segment but lowercases it, so Photos/IMG.JPG becomes
                        // photos/img.jpg.
                        case UID_DROPBOX -> {
                            String[] segments = new String[oId.get().getSegmentCount()];
                            for (int i = 0; i < oId.get().getSegmentCount(); i++) {
                                segments[i] = oId.get().getSegment(i).toLowerCase();
                            }
                            newId = Id.create(UID_DROPBOX, segments);
                        }

                        // SMB drops the first segment: share, dir, a.jpg becomes dir, a.jpg.
                        case UID_SMB -> {
                            String[] segments = new String[oId.get().getSegmentCount() - 1];
                            for (int i = 1; i < oId.get().getSegmentCount(); i++) {
                                segments[i - 1] = oId.get().getSegment(i);
                            }
                            newId = Id.create(UID_SMB, segments);
                        }

                        default -> {
                            // Ids whose data source starts with data move into the document's own
                            // data source and keep their path.
                            if (oId.get().getDataSourceId().startsWith(UID_DATA)) {
                                newId = Id.create(docId.getDataSourceId(), oId.get().toPath());
                            } else {
                                newId = oId.get();
                            }
                        }
                    }

                    // The property receives the JSON form of the new Id as a string, not as a
                    // nested object.
                    urisByKey.put(key, newId.toJson().toString());
                }
            }


            // write back our pretty strings
            if (el.getAttribute("th") != null && el.getAttribute("th").equals("de.brilaro.cewe.wdyppm.v1.PropertiesVideo")) {
                try {
                    // The JSON is parsed again from the element value and only the collected keys
                    // are overwritten, so all other properties are kept.
                    JSONObject propertiesVideo = new JSONObject(el.getValue());
                    for (String key : urisByKey.keySet()) {
                        propertiesVideo.put(key, urisByKey.get(key));
                    }
                    el.setValue(propertiesVideo.toString());

                } catch (JSONException ignored) {
                }
            }
        }

        // Serialises the whole modified document to the Id found by docId.
        return DS.write(tx, docId, outputStream -> {
            xmlDoc.getDocument().write(outputStream);
            return Result.none();
        });
    }

    @Override
    public JSONObject describe() {
        return new JSONObject();
    }
}
