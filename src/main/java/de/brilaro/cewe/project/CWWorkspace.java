package de.brilaro.cewe.project;

import de.brilaro.cewe.resources.CWResources;
import de.brilaro.projectmanager.Migration;
import de.brilaro.projectmanager.Project;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.projectmanager.Workspace;
import de.brilaro.projectmanager.meta.DTProjectStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.LoggerFactory;

import std.None;
import std.Result;
import std.Strings;
import std.concurrent.Exec;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Path;

/**
 * The user's projects: a {@link Workspace} whose projects are opened as the {@link CWProject}
 * of their kind, with the project index of {@link CWProjectIndex}. Project archives put into its
 * "import" folder can be imported as new projects.
 */
public class CWWorkspace {

    /**
     * A project id that can't be used for a new project: blank, not a plain folder name, or taken.
     */
    public static class InvalidProjectId extends IOException {
        public InvalidProjectId(String message) {
            super(message);
        }
    }

    /**
     * The project kinds of the app. Each is asked for its kind id once it is needed; kinds whose
     * class the app lacks are left out.
     */
    private static final String[] KINDS = {
            "de.brilaro.cewe.book.CWProjectBook",
            "de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar",
            "de.brilaro.cewe.event_box.CWProjectEventBox",
            "de.brilaro.cewe.cases.CWProjectCase",
            "de.brilaro.cewe.calendar.CWProjectCalendar",
            "de.brilaro.cewe.card.CWProjectCard",
            "de.brilaro.cewe.postcard.CWProjectPostcard",
            "de.brilaro.cewe.poster.CWProjectPoster",
            "de.brilaro.cewe.poster.CWProjectWallDeco",
            "de.brilaro.cewe.prints.CWProjectXTCIPrints",
            "de.brilaro.cewe.prints.CWProjectOMSPrints",
            "de.brilaro.cewe.printcreative.CWProjectPrintCreative",
            "de.brilaro.cewe.photoscreen.CWProjectPhotoscreen",
    };

    /** The folder of the workspace that project archives are imported from. */
    private static final String IMPORT_FOLDER = "import";
    /** The files of a project that name the project's own data source in their ids. */
    private static final List<Path> DOCUMENTS = Arrays.asList(Path.create("project.ppm"), Path.create("prints.xml"));

    private final Workspace mWorkspace;
    private final File mFolder;
    private final CWResources mResources;
    private final DataSourcePool mGlobalPool;
    private final Map<String, Class<? extends CWProject>> mKinds = new ConcurrentHashMap<>();
    private volatile boolean mKindsScanned;

    /**
     * Opens the workspace in the folder, creating its folders if needed.
     *
     * @param resources  the product resources the projects are made of
     * @param globalPool the data sources of the photos and resources the projects use
     */
    public CWWorkspace(File folder, CWResources resources, DataSourcePool globalPool) throws IOException {
        mFolder = folder;
        mWorkspace = Workspace.open(folder);
        mResources = resources;
        mGlobalPool = globalPool;
    }

    public CWResources getCWResources() {
        return mResources;
    }

    public DataSourcePool getGlobalPool() {
        return mGlobalPool;
    }

    /**
     * @return the project index, built or refreshed on first use
     */
    public Result<DataSource, DSErr> getIndex() {
        return mWorkspace.getIndices().get(CWProjectIndex.DEFINITION);
    }

    /**
     * Gets the project index in the background, publishing the progress of building it.
     */
    public TaskWithProgress<DataSource, Float> getIndexAsync() {
        return TaskWithProgress.create(Exec.inBackground(), Float.class,
                context -> mWorkspace.getIndices().get(CWProjectIndex.DEFINITION, context));
    }

    public Result<Boolean, DSErr> has(String projectId) {
        return mWorkspace.getProjects().has(projectId);
    }

    // ---------------------------------------------------------------- kinds

    /**
     * Registers a project kind under its kind id.
     */
    private <P extends CWProject> P register(Class<P> type) throws ReflectiveOperationException {
        P project = type.getDeclaredConstructor().newInstance();
        mKinds.put(project.getProjectModelKind(), type);
        return project;
    }

    private Class<? extends CWProject> kindOf(String kind) {
        Class<? extends CWProject> type = mKinds.get(kind);
        if (type == null && !mKindsScanned) {
            for (String name : KINDS) {
                try {
                    register(Class.forName(name).asSubclass(CWProject.class));
                } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
                    LoggerFactory.getLogger(CWWorkspace.class).debug("project kind {} is not available", name);
                }
            }
            mKindsScanned = true;
            type = mKinds.get(kind);
        }
        return type;
    }

    // ---------------------------------------------------------------- projects

    /**
     * Makes a new empty project of the given kind: no model yet, its name, status and kind
     * written, and at the version of its newest migration, so that none of them runs on it.
     */
    public <P extends CWProject> Result<P, DSErr> create(Class<P> type, String name, DTProjectStatus.ProjectStatus status) {
        final P project;
        try {
            project = register(type);
        } catch (ReflectiveOperationException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "can't make a project of " + type.getName(), e));
        }
        project.attach(this);
        long version = project.getMinimumProjectVersion();
        for (Migration m : (List<Migration>) project.getProjectMigrations()) {
            version = Math.max(version, m.getVersion());
        }
        final long current = version;
        Result<Project, DSErr> created = mWorkspace.getProjects().create();
        if (created.hasErr()) {
            return created.castErr();
        }
        Project data = created.get();
        Result<None, DSErr> meta = data.getData().execute(DataSource.IsolationLevel.Best, tx ->
                Scrapers.writeProjectName(tx, name)
                        .ifOk(n -> Scrapers.writeProjectStatus(tx, status))
                        .ifOk(n -> Scrapers.writeProjectType(tx, project.getProjectModelKind()))
                        .ifOk(n -> Scrapers.writeProjectVersion(tx, current)));
        if (meta.hasErr()) {
            String pid = data.getId();
            data.destroy();
            mWorkspace.getProjects().remove(pid).logErr();
            return meta.castErr();
        }
        project.open(data);
        return Result.ok(project);
    }

    /**
     * Opens a project as the project of its kind, migrated to the current version, with its
     * model read. Fails with UnsupportedProtocolVersion if it is older than its kind can open,
     * and with ProtocolError if its kind is unknown.
     */
    public Result<CWProject, DSErr> load(String projectId) {
        Result<Project, DSErr> opened = mWorkspace.getProjects().get(projectId);
        if (opened.hasErr()) {
            return opened.castErr();
        }
        Result<String, DSErr> kind = opened.get().getData().execute(DataSource.IsolationLevel.None, Scrapers::readProjectType);
        opened.get().destroy();
        if (kind.hasErr()) {
            return kind.castErr();
        }
        Class<? extends CWProject> type = kindOf(kind.get());
        if (type == null) {
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "unknown project kind '" + kind.get() + "' of " + projectId));
        }
        final CWProject<?> project;
        try {
            project = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "can't make a project of " + type.getName(), e));
        }
        project.attach(this);
        Result<Project, DSErr> migrated = mWorkspace.getProjects().get(projectId,
                new ArrayList<>(project.getProjectMigrations()), project.getMinimumProjectVersion());
        if (migrated.hasErr()) {
            return migrated.castErr();
        }
        project.open(migrated.get());
        return Result.ok(project);
    }

    /**
     * Opens a project as {@link #load(String)} does, when it is of the given kind; fails with
     * ProtocolError if it is of another.
     */
    public <T extends CWProject> Result<T, DSErr> load(Class<T> type, String projectId) {
        Result<CWProject, DSErr> loaded = load(projectId);
        if (loaded.hasErr()) {
            return loaded.castErr();
        }
        if (!type.isInstance(loaded.get())) {
            loaded.get().destroy();
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "project " + projectId + " is no " + type.getSimpleName()));
        }
        return Result.ok(type.cast(loaded.get()));
    }

    /**
     * Opens the data of a project.
     *
     * @param pooled false: opened with as little memory as possible
     */
    public Result<DataSource, DSErr> loadProjectDataSource(String projectId, boolean pooled) {
        return mWorkspace.getProjects().get(projectId, pooled).map(Project::getData);
    }

    public Result<DataSource, DSErr> loadProjectDataSource(String projectId) {
        return loadProjectDataSource(projectId, true);
    }

    /**
     * Copies a project under a new id, keeping its name; the copy's documents name its own data
     * source where they named the original's.
     */
    public Result<CWProject, DSErr> createCopy(String projectId) {
        Result<Project, DSErr> original = mWorkspace.getProjects().get(projectId);
        if (original.hasErr()) {
            return original.castErr();
        }
        Result<Project, DSErr> copy;
        try {
            copy = mWorkspace.getProjects().create(original.get());
        } finally {
            original.get().destroy();
        }
        if (copy.hasErr()) {
            return copy.castErr();
        }
        String oldSource = "data" + projectId;
        String newSource = copy.get().getData().getId();
        Result<None, DSErr> renamed = copy.get().getData().execute(DataSource.IsolationLevel.Best, tx -> {
            for (Path doc : DOCUMENTS) {
                Result<Boolean, DSErr> exists = DS.exists(tx, doc);
                if (!exists.isOk() || exists.get()) {
                    Result<None, DSErr> res = replaceInFile(tx, doc, oldSource, newSource);
                    if (res.hasErr()) {
                        return res;
                    }
                }
            }
            return Result.none();
        });
        String copyId = copy.get().getId();
        copy.get().destroy();
        if (renamed.hasErr()) {
            mWorkspace.getProjects().remove(copyId).logErr();
            return renamed.castErr();
        }
        return load(copyId);
    }

    private static Result<None, DSErr> replaceInFile(DataSourceTransaction tx, Path path, String from, String to) {
        Result<String, DSErr> text = DS.read(tx, path, in -> Result.ok(Strings.readUTF(in)));
        if (text.hasErr()) {
            return text.castErr();
        }
        if (!text.get().contains(from)) {
            return Result.none();
        }
        byte[] data = text.get().replace(from, to).getBytes(StandardCharsets.UTF_8);
        return DS.write(tx, path, out -> {
            out.write(data);
            return Result.none();
        });
    }

    /**
     * Removes a project with its data and index entry.
     */
    public Result<None, DSErr> remove(String projectId) {
        return mWorkspace.getProjects().remove(projectId);
    }

    /**
     * Updates the index entry of a project, e.g. after its data was changed from outside.
     */
    public Result<None, DSErr> updateIndex(String projectId) {
        return mWorkspace.getProjects().updateIndex(projectId);
    }

    /**
     * Makes the folder of a project with the given id, for data written there from outside, e.g.
     * a repaired or downloaded repository. {@link #stopCustomProject(String)} hands it over.
     *
     * @param mustBeNew true: fails if a project with the id exists already
     * @return the project's folder
     * @throws InvalidProjectId if the id can't be used
     */
    public File startCustomProject(String projectId, boolean mustBeNew) throws IOException {
        if (projectId == null || projectId.trim().isEmpty() || projectId.startsWith(".") || projectId.endsWith(".rm")
                || projectId.contains("/") || projectId.contains(File.separator)) {
            throw new InvalidProjectId("invalid project id '" + projectId + "'");
        }
        File dir = new File(mWorkspace.getDirProjects(), projectId);
        if (mustBeNew && dir.exists()) {
            throw new InvalidProjectId("the project " + projectId + " exists already");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        return dir;
    }

    /**
     * @return the folder that holds the data of the project as it lies in the workspace; it
     * exists only if the project does
     */
    public File getProjectFolder(String projectId) {
        return new File(mWorkspace.getDirProjects(), projectId);
    }

    /**
     * Takes the project that was written into the folder of {@link #startCustomProject(String, boolean)}
     * into the index.
     */
    public Result<None, DSErr> stopCustomProject(String projectId) {
        return updateIndex(projectId);
    }

    // ---------------------------------------------------------------- archives

    /**
     * @return the project archives waiting in the workspace's import folder (zip files holding
     * the data of one project each)
     */
    public List<File> getImportableArchives() {
        File[] files = new File(mFolder, IMPORT_FOLDER).listFiles(File::isFile);
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    /**
     * Imports the project data of an archive as a new project.
     *
     * @return the id of the imported project; empty if the archive could not be imported
     */
    public List<String> importArchive(File archive) {
        Result<Project, DSErr> created = mWorkspace.getProjects().create();
        if (created.hasErr()) {
            created.logErr();
            return new ArrayList<>();
        }
        Project project = created.get();
        String pid = project.getId();
        Result<Integer, DSErr> imported = project.getData().execute(DataSource.IsolationLevel.Best, tx -> unzip(archive, tx));
        project.destroy();
        if (imported.hasErr() || imported.get() == 0) {
            LoggerFactory.getLogger(CWWorkspace.class).warn("can't import {}: {}", archive,
                    imported.hasErr() ? imported.getErr() : "no files");
            mWorkspace.getProjects().remove(pid).logErr();
            return new ArrayList<>();
        }
        return new ArrayList<>(Collections.singletonList(pid));
    }

    /**
     * Writes the data of a project into a zip archive, which {@link #importArchive(File)} reads
     * back as a project; the production gets it as the project's meta file.
     */
    public Result<None, DSErr> exportRCWX(String projectId, File archive) {
        Result<Project, DSErr> opened = mWorkspace.getProjects().get(projectId, false);
        if (opened.hasErr()) {
            return opened.castErr();
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            return opened.get().getData().execute(DataSource.IsolationLevel.None, tx -> {
                List<DTO> entries = new ArrayList<>();
                Result<None, DSErr> listed = DS.listRecursive(tx, Path.getRoot(), entries);
                if (listed.hasErr()) {
                    return listed;
                }
                for (DTO entry : entries) {
                    if (entry.get(DTEntryType.class, DTEntryType.EntryType.Regular) == DTEntryType.EntryType.Directory) {
                        continue;
                    }
                    Path path = entry.get(DTPath.class).get();
                    Result<None, DSErr> res = DS.read(tx, path, in -> {
                        zip.putNextEntry(new ZipEntry(path.toString().replaceFirst("^/+", "")));
                        copy(in, zip);
                        zip.closeEntry();
                        return Result.none();
                    });
                    if (res.hasErr()) {
                        return res;
                    }
                }
                return Result.none();
            });
        } catch (IOException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "can't write " + archive, e));
        } finally {
            opened.get().destroy();
        }
    }

    /**
     * Writes the files of the zip into the project data.
     *
     * @return the number of files written
     */
    private static Result<Integer, DSErr> unzip(File archive, DataSourceTransaction tx) {
        int count = 0;
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String[] segments = entry.getName().replace('\\', '/').replaceFirst("^/+", "").split("/");
                for (String s : segments) {
                    if (s.isEmpty() || s.equals("..") || s.equals(".")) {
                        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "invalid entry " + entry.getName() + " in " + archive));
                    }
                }
                Result<None, DSErr> written = DS.write(tx, Path.create(segments), out -> copy(zip, out));
                if (written.hasErr()) {
                    return written.castErr();
                }
                count++;
            }
        } catch (IOException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "can't read " + archive, e));
        }
        return Result.ok(count);
    }

    private static Result<None, DSErr> copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return Result.none();
    }

    @Override
    public String toString() {
        return "CWWorkspace{" + mFolder + "}";
    }
}
