/*
 * Keeps an in-memory map from project id to an entry describing that project, mirrors it to a file
 * of one JSON object per line, and answers queries through the DataSource interface. refresh loads
 * the file and then calls selectiveRefresh. selectiveRefresh rescrapes the projects whose head on
 * the master branch differs from the stored DTRevision, drops entries for folders not passed in
 * and writes the file. rebuild and deleteIdsFromIndex change entries and write the file as well.
 * Scraping runs the meta scraper and the definition's scrapers inside the project's own data
 * source. A project that cannot be opened or scraped gets a DAMAGED entry, and every change and
 * file write happens under the map's lock.
 */
package de.brilaro.projectmanager;

import com.brilaro.wiz.Wiz;

import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.meta.DTProjectHealthStatus;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.projectmanager.meta.DTProjectType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

import std.Function;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DTOFactory;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

/**
 * An index over the projects of a workspace: one entry per project, id (INDEX, PROJECT-ID), with
 * what the definition scrapes of the project. Entries are rebuilt when a project's head commit
 * changed and kept on disk (one JSON object per line) between runs. Read-only.
 */
class ImplIndexDatasource implements DataSource {
    static {
        // Runs once when the class loads, before any entry is parsed from JSON or built.
        DTProjectStatus.init();
        DTProjectType.init();
        DTProjectHealthStatus.init();
    }

    /**
     * Both the head look-up and the refs file used for the last change use this branch only.
     */
    private static final String BRANCH = "master";

    private final ImplWizWorkspace mWorkspace;
    private final WorkspaceIndexBuilder.WorkspaceIndexDefinition mDefinition;
    private final File mFile;
    /**
     * Project id to entry; every access holds the lock of this map.
     */
    private final Map<String, DTO> mEntries = new LinkedHashMap<>();

    ImplIndexDatasource(ImplWizWorkspace workspace, WorkspaceIndexBuilder.WorkspaceIndexDefinition definition) {
        mWorkspace = workspace;
        mDefinition = definition;
        // persist writes a ".tmp" file beside this one and renames it into place.
        mFile = new File(workspace.getDirIndex(), definition.getId() + ".idx");
    }

    @Override
    public String getId() {
        return mDefinition.getId();
    }

    /**
     * Loads the kept entries and brings them up to date with the project folders.
     */
    Result<ImplIndexDatasource, DSErr> refresh() {
        synchronized (mEntries) {
            // Cleared first so the map reflects only the file and the folders checked below.
            mEntries.clear();
            if (mFile.isFile()) {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(mFile), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        if (line.trim().isEmpty()) {
                            continue;
                        }
                        DTO dto = DTOFactory.getFactory().fromJson(getId(), new JSONObject(line));
                        Id id = dto.get(DTId.class, null);
                        // Entries without an id are dropped; the key is the id's last segment, the
                        // project id, which matches the folder names used by selectiveRefresh.
                        if (id != null) {
                            mEntries.put(id.getLastSegment(), dto);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // a broken index file is rebuilt from the projects
                    LoggerFactory.getLogger(ImplIndexDatasource.class).warn("index {} unreadable, rebuilding", mFile, e);
                    // A partly read file leaves nothing half-loaded; with the map empty,
                    // selectiveRefresh treats every project as new and scrapes all of them.
                    mEntries.clear();
                }
            }
        }
        // Without force only changed heads are rescraped; on success the result is this data
        // source.
        return selectiveRefresh(mWorkspace.getProjects().getProjectsFolders(), false).ifOk(n -> Result.ok(this));
    }

    /**
     * Keeps only the given project folders in the index and rebuilds the entries of those whose
     * head changed (all of them with force).
     */
    Result<None, DSErr> selectiveRefresh(List<File> projectFolders, boolean force) {
        synchronized (mEntries) {
            Set<String> present = new HashSet<>();
            for (File folder : projectFolders) {
                String pid = folder.getName();
                present.add(pid);
                DTO known = mEntries.get(pid);
                // The head decides the rebuild: null head and no stored revision keeps the entry;
                // "abc" against "abc" keeps it; null against "abc", or "abc" against a missing
                // revision, rebuilds it; a folder without an entry is always built.
                String head = Wiz.readHead(folder, BRANCH);
                String knownHead = known == null ? null : known.get(DTRevision.class, null);
                if (force || known == null || (head == null ? knownHead != null : !head.equals(knownHead))) {
                    // The project is opened only for scraping and destroyed in the finally, even
                    // when scraping throws.
                    Result<Project, DSErr> p = mWorkspace.getProjects().get(pid);
                    if (p.isOk()) {
                        try {
                            mEntries.put(pid, scrape(p.get(), folder));
                        } finally {
                            p.get().destroy();
                        }
                    } else {
                        // A project that cannot be opened stays listed, marked as damaged.
                        mEntries.put(pid, damaged(pid, folder));
                    }
                }
            }
            // Calling with only some folders therefore removes the entries of all other projects.
            mEntries.keySet().retainAll(present);
            // Written while still holding the lock, so the file matches the map as it was left
            // here.
            return persist();
        }
    }

    /**
     * Rebuilds the entry of an opened project.
     */
    Result<None, DSErr> rebuild(Project project) {
        // The folder is derived from the projects directory and the id; the project is not
        // destroyed here and stays with the caller.
        File folder = new File(mWorkspace.getDirProjects(), project.getId());
        synchronized (mEntries) {
            mEntries.put(project.getId(), scrape(project, folder));
            return persist();
        }
    }

    Result<None, DSErr> deleteIdsFromIndex(List<String> ids) {
        synchronized (mEntries) {
            // Ids with no entry are ignored; the file is rewritten either way.
            mEntries.keySet().removeAll(ids);
            return persist();
        }
    }

    private DTOBuilder base(String pid, File folder) {
        // Every entry is a Regular child of this index's root: its parent is the empty id of this
        // data source, and its display name is the project id.
        return DTOBuilder.define(getId())
                .put(DTId.class, new DTId(Id.create(getId(), pid)))
                .put(DTParentId.class, new DTParentId(Id.createEmpty(getId())))
                .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular))
                .put(DTLocalFile.class, new DTLocalFile(folder))
                .put(DTDisplayName.class, new DTDisplayName(pid));
    }

    private DTO damaged(String pid, File folder) {
        // A damaged entry has no revision, so a later selectiveRefresh rebuilds it as soon as the
        // project has a head.
        return base(pid, folder)
                .put(DTProjectHealthStatus.class, new DTProjectHealthStatus(DTProjectHealthStatus.ProjectHealthStatus.DAMAGED))
                // listed as a project that isn't hidden, the status that an unreadable project has
                .put(DTProjectStatus.class, new DTProjectStatus(DTProjectStatus.ProjectStatus.Normal))
                .create();
    }

    private DTO scrape(Project project, File folder) {
        String pid = project.getId();
        // The head is read from the folder before the transaction, and the revision is left out
        // when there is none.
        String head = Wiz.readHead(folder, BRANCH);
        Result<DTO, DSErr> res = project.getData().execute(IsolationLevel.None, tx -> {
            DTOBuilder b = base(pid, folder);
            if (head != null) {
                b.put(DTRevision.class, new DTRevision(head));
            }
            b.put(DTLastMod.class, new DTLastMod(lastChange(folder)));
            Scrapers.scrapeMeta(tx, b);
            for (WorkspaceIndexBuilder.Scraper s : mDefinition.getScrapers()) {
                // A failing scraper is only logged, so it never makes the project damaged.
                s.scrape(tx, b).logErr();
            }
            // Reached only when all scraping code before it has returned normally.
            b.put(DTProjectHealthStatus.class, new DTProjectHealthStatus(DTProjectHealthStatus.ProjectHealthStatus.OK));
            return Result.ok(b.create());
        });
        // A failed transaction gives the same damaged entry as a project that cannot be opened.
        return res.isOk() ? res.get() : damaged(pid, folder);
    }

    private static long lastChange(File folder) {
        File ref = new File(new File(folder, "refs"), BRANCH);
        // The time of the branch's refs file, or the folder's own time when that file is missing.
        return ref.isFile() ? ref.lastModified() : folder.lastModified();
    }

    /**
     * Writes the entries to the index file, replacing it only once written completely.
     */
    private Result<None, DSErr> persist() {
        File tmp = new File(mFile.getParentFile(), mFile.getName() + ".tmp");
        // Written to the temporary file first, so a failed write leaves the old index in place;
        // the temporary file is deleted on either failure.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            for (DTO dto : mEntries.values()) {
                w.write(DTOFactory.getFactory().toJson(dto).toString());
                w.write('\n');
            }
        } catch (IOException e) {
            tmp.delete();
            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "failed to write index " + mFile, e));
        }
        if (!tmp.renameTo(mFile)) {
            tmp.delete();
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "failed to replace index " + mFile));
        }
        return Result.none();
    }

    private List<DTO> snapshot() {
        synchronized (mEntries) {
            // A copy, so queries can filter it without holding the lock.
            return new ArrayList<>(mEntries.values());
        }
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel,
                                        Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        // The transaction is made for each call; getAbstraction always fails, so callers get no
        // abstraction through which to write to the index.
        return callback.apply(new DataSourceTransaction() {
            @Override
            public <A> Result<A, DSErr> getAbstraction(Class<A> abstraction) {
                return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "the index " + getId() + " offers no " + abstraction.getSimpleName()));
            }

            @Override
            public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
                Optional<Id> id = query.getFilter().getValue(DTId.class);
                List<DTO> found = new ArrayList<>();
                if (id.isPresent()) {
                    // The root, the empty id of this index, is answered with a made-up Directory
                    // entry named after the index; it is never stored in the map.
                    if (id.get().isEmpty() && getId().equals(id.get().getDataSourceId())) {
                        found.add(DTOBuilder.define(getId())
                                .put(DTId.class, new DTId(id.get()))
                                .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory))
                                .put(DTDisplayName.class, new DTDisplayName(getId()))
                                .create());
                        return Result.ok(new DS.ListIterator<>(found));
                    }
                    synchronized (mEntries) {
                        // Only one-segment ids of this index are looked up: (INDEX, p1) finds
                        // entry p1, while an id of another data source or a deeper path finds
                        // nothing.
                        DTO dto = getId().equals(id.get().getDataSourceId()) && id.get().getSegmentCount() == 1
                                ? mEntries.get(id.get().getLastSegment()) : null;
                        if (dto != null) {
                            found.add(dto);
                        }
                    }
                    return Result.ok(new DS.ListIterator<>(found));
                }
                // every entry is a child of the root, so any other query looks at all of them
                return Result.ok(new DS.ListIterator<>(query.apply(snapshot())));
            }
        });
    }

    @Override
    public String toString() {
        // Shows the index id and its file.
        return "ImplIndexDatasource{" + getId() + ", " + mFile + "}";
    }
}
