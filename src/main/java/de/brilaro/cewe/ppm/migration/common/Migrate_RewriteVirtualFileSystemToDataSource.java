/*
 * Migrates the file, mask and clipartOverlay attribute values of the project document from old
 * URIs to data source Ids, then renames cached previews whose names are keyed by a hash of those
 * URIs. apply first rewrites the attributes in memory. Along the way it records, for each value
 * that parses as a VFS URI, the mapping from its String hash to the new Id. Then, if every
 * attribute parsed and the transaction supports path moves, it renames each preview so its hash
 * prefix matches the new Id, deleting any preview it can't match or move. Last, it writes the
 * document back to the Id found by docId.
 */
package de.brilaro.cewe.ppm.migration.common;

import de.brilaro.cewe.ppm.migration.common.stubs.VFSURIStub;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.internal.XMLDoc;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;
import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.projectmanager.ProjectProcessor;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathMove;

/**
 * This {@link ProjectProcessor} will scan all xml-elements in the project for attributes named "file", "mask"
 * or "clipartOverlay".
 * The values of these attributes will be translated into new {@link Id}s of the data sources.
 * Since a PPM links to previewimages by the hash of their uri, this
 * processor stores a mapping between old uri hashes and new ids and then checks {@code previews} for any matches.
 */
public class Migrate_RewriteVirtualFileSystemToDataSource implements ProjectProcessor<None> {
    private final CWProject<?> mProjectManager;
    /**
     * Old data source ids handled by the mapping switch in apply.
     */
    private final static String UID_SMB = "smb";
    private final static String UID_DROPBOX = "dropbox";
    private final static String UID_ASSETS = "assets";
    private final static String UID_CWRES = "cw";
    private final static String UID_PRODUCTION_BACKGROUNDS = "cewe-production-backgrounds";
    private final static String UID_CMP = "cwcloud";
    private final static String UID_RAW = "cewe-raw";
    private final static String UID_DATA = "data";

    public Migrate_RewriteVirtualFileSystemToDataSource(CWProject<?> projectManager) {
        this.mProjectManager = projectManager;
    }

    /**
     * Returns the Id of project.ppm if it exists, else that of prints.xml, else null; an exists
     * call that fails counts as absent.
     */
    Id docId(DataSourceTransaction tx) {
        for (Path p : new Path[]{
                Path.create("project.ppm"),
                Path.create("prints.xml")
        }) {
            Result<Boolean, DSErr> exists = DS.exists(tx, p);
            if (exists.isOk() && exists.get()) {
                return DS.get(tx, p).get().get(DTId.class).get();
            }
        }
        return null;
    }

    @Override
    public Result<None, DSErr> apply(DataSourceTransaction tx) {
        // Keyed by String.hashCode of the old attribute value; a later URI with the same hash
        // replaces the earlier entry.
        Map<Integer, Id> newIdsByUriHash = new TreeMap<>();

        XMLDoc xmlDoc = XMLDoc.parse(tx);
        if (xmlDoc == null) {
            return Result.none();
        }

        Id docId = docId(tx);


        // accumulate all xml-elements which have an attribute that might contain some VirtualFileSystemURI
        // One query, so an element with several of these attributes appears only once (match
        // wraps each element anew, so the wrappers of separate queries can't be told apart).
        List<XMLElement> match = xmlDoc.match("//*[@file or @uri or @mask or @clipartOverlay]");
        // Cleared as soon as any non-empty attribute fails to parse as a VFS URI; the preview step
        // is then skipped for the whole project, because that URI's hash is never recorded.
        boolean canMovePreviews = true;

        for (XMLElement el : match) {

            // Each of these attributes is handled on its own, so one element can add up to three
            // hash mappings.
            for (String attrName : new String[]{
                    "file",
                    "mask",
                    "clipartOverlay"
            }) {

                String attr = el.getAttribute(attrName);
                if (attr != null && !attr.isEmpty()) {
                    // 0 means no hash was recorded; it stays 0 when VFS parsing fails, and the
                    // check further down skips such values.
                    int hashCode = 0;
                    try {
                        // throws if the attribute is no valid VFS uri
                        new VFSURIStub(attr);
                        hashCode = attr.hashCode();
                    } catch (Exception e) {
                        canMovePreviews = false;
                    }

                    // The attribute rewrite doesn't depend on the VFS check: any value that parses
                    // as an Id is rewritten, and any other value is left as it is.
                    Optional<Id> oId = Id.parse(attr);
                    if (oId.isPresent()) {
                        Id newId;

                        // cewe-raw, assets and production backgrounds move to cw under raw, assets
                        // or backgrounds, keeping only the last segment; cwcloud keeps the last
                        // segment under Photo.
                        switch (oId.get().getDataSourceId()) {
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

                            // Every segment is lowercased: Photos/IMG.JPG becomes photos/img.jpg.
                            case UID_DROPBOX -> {
                                String[] segments = new String[oId.get().getSegmentCount()];
                                for (int i = 0; i < oId.get().getSegmentCount(); i++) {
                                    segments[i] = oId.get().getSegment(i).toLowerCase();
                                }
                                newId = Id.create(UID_DROPBOX, segments);
                            }

                            // The first segment is dropped: share, dir, a.jpg becomes dir, a.jpg.
                            case UID_SMB -> {
                                String[] segments = new String[oId.get().getSegmentCount() - 1];
                                for (int i = 1; i < oId.get().getSegmentCount(); i++) {
                                    segments[i - 1] = oId.get().getSegment(i);
                                }
                                newId = Id.create(UID_SMB, segments);
                            }

                            // Ids whose data source starts with data move into the document's own
                            // data source and keep their path; any other Id stays as it is.
                            default -> {
                                if (oId.get().getDataSourceId().startsWith(UID_DATA)) {
                                    newId = Id.create(docId.getDataSourceId(), oId.get().toPath());
                                } else {
                                    newId = oId.get();
                                }
                            }
                        }

                        // The attribute receives the JSON form of the new Id as a string.
                        el.setAttribute(attrName, newId.toJson().toString());

                        if (hashCode != 0) {
                            newIdsByUriHash.put(hashCode, newId);
                        }
                    }
                }
            }
        }

        // handle previews
        if (canMovePreviews && tx.getAbstraction(DSPathMove.class).isOk()) {
            DSPathMove move = tx.getAbstraction(DSPathMove.class).get();
            // A listing error is only logged; the document is still written below.
            Result<List<DTO>, DSErr> previews = DS.list(tx, Path.create("previews"));
            if (previews.hasErr()) {
                Log.e(Migrate_RewriteVirtualFileSystemToDataSource.class, "Failed to list previews");
            } else {
                for (DTO preview : previews.get()) {
                    String previewName = DS.getReadableName(preview);
                    // preview names start with the hex hash of their uri, followed by "_"-separated parts
                    String[] split = previewName.split(Pattern.quote("_"));
                    // Set on any failure path (a malformed name, a hash with no recorded mapping,
                    // or a failed move), after which the preview is deleted.
                    boolean shouldDelete = false;
                    try {
                        // Parsing as a long and then casting lets eight-digit hex names above the
                        // int range map back to negative hashes: ffffffff parses to 4294967295 and
                        // casts to -1, which matches a String.hashCode of -1.
                        // Integer.toHexString(-1) gives ffffffff back when renaming.
                        int uriHash = (int) Long.parseLong(split[0], 16);
                        Id newId = newIdsByUriHash.get(uriHash);
                        if (newId != null) {
                            // rename the preview to match the hash of the new Id
                            split[0] = Integer.toHexString(newId.toString().hashCode());
                            // Rejoins the parts with _, so a preview named 1a2b_small whose Id now
                            // hashes to 3c4d becomes 3c4d_small.
                            String newPreviewName = "";
                            for (int x = 0; x < split.length; ++x) {
                                if (x > 0) {
                                    newPreviewName += "_";
                                }
                                newPreviewName += split[x];
                            }
                            Log.d(getClass(), "Matching preview: " + previewName + " <-> " + newPreviewName);
                            // The preview stays in the previews folder; only its name changes.
                            Result<None, DSErr> moved = move.move(preview.get(DTPath.class).get(), Path.create("previews", newPreviewName));
                            if (moved.hasErr()) {
                                moved.logErr();
                                shouldDelete = true;
                            }
                        } else {
                            Log.e(getClass(), "Cannot match preview: " + previewName + ". Deleting...");
                            shouldDelete = true;
                        }


                    } catch (NumberFormatException e) {
                        Log.e(Migrate_RewriteVirtualFileSystemToDataSource.class, "Found malformed preview-name: " + previewName + ". Deleting...");
                        shouldDelete = true;
                    }

                    // Deletion sits after the try block so that all three failure paths share it.
                    if (shouldDelete) {
                        DS.delete(tx, preview.get(DTId.class).get());
                    }
                }
            }
        }

        // The document is written last, whatever the preview step did.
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
