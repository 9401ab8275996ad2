/*
 * Serves the imported asset files as a read-only data source: every read and query goes through
 * the cached index, which maps each path to a stored file named by its MD5. A read opens the
 * stored file directly or, when the path lies inside a zipped folder, opens the parent's zip and
 * streams the entry. A query builds entries for one path or for a folder's children from the
 * index, lists zip contents as files and derives in-between folders from deeper paths. One shared
 * transaction serves all calls; the index and its timestamp are the only state that changes,
 * reloaded under a lock.
 */
package de.brilaro.cewe.resources.provider.assetprovider;

import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import std.ExceptionalFunction;
import std.Function;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The assets that {@link ImplAssetProvider} stored, as the read-only data source "cw". Its
 * index.json names each file and each zipped leaf folder by its path, and the stored file by its
 * MD5 (see {@link ImplAssetProvider#importData}); a file in a zipped folder is read from the zip.
 */
public class VFSReadZipResources implements DataSource {

    /**
     * Used both as this source's id and as the source part of every id built in dto, so read(Id)
     * can turn away ids of other sources.
     */
    public static final String ID = "cw";

    private final File mRoot;
    /**
     * Holds no state of its own beyond the outer fields, so one instance is handed to every
     * execute call.
     */
    private final Transaction mTransaction = new Transaction();
    /**
     * A null map with the timestamp -1 makes the first call to index() read the file.
     */
    private Map<Path, String> mIndex;
    private long mIndexModified = -1;

    public VFSReadZipResources(File root) {
        mRoot = root;
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * The assets never change while read, so every isolation level is served alike.
     */
    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        return callback.apply(mTransaction);
    }

    /**
     * @return the paths of index.json with the MD5 of what is stored for each, read again when the
     * file changes
     */
    private synchronized Map<Path, String> index() throws IOException {
        File f = new File(mRoot, "index.json");
        // A missing index fails every read and query with an IOException, which the callers turn
        // into a DSErr.
        if (!f.isFile()) {
            throw new IOException("no asset index in " + mRoot);
        }
        // Reloads when nothing is cached or the file's timestamp differs from the last load; the
        // lock keeps two threads from loading at once or seeing map and timestamp out of step.
        if (mIndex == null || f.lastModified() != mIndexModified) {
            JSONArray arr = new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            // The LinkedHashMap keeps the order of index.json, so children come out in that order
            // before the query sorts them; a repeated path keeps the id of its last occurrence.
            Map<Path, String> index = new LinkedHashMap<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject e = arr.getJSONObject(i);
                index.put(Path.parse(e.getString("path")).get(), e.getString("id"));
            }
            mIndex = index;
            mIndexModified = f.lastModified();
        }
        return mIndex;
    }

    private static DSErr notFound(Path path) {
        return new DSErr(DSErr.DSErrType.ResourceNotFound, "no asset " + path);
    }

    /**
     * Directories get no blob size, and a path without a parent gets no parent fields.
     */
    private DTO dto(Path path, boolean directory, long size) {
        DTOBuilder dto = DTO.define(ID);
        dto.put(DTPath.class, new DTPath(path));
        dto.put(DTId.class, new DTId(Id.create(ID, path)));
        dto.put(DTDisplayName.class, new DTDisplayName(path.getName()));
        dto.put(DTEntryType.class, new DTEntryType(directory ? DTEntryType.EntryType.Directory : DTEntryType.EntryType.Regular));
        Optional<Path> parent = path.getParent();
        if (parent.isPresent()) {
            dto.put(DTParentPath.class, new DTParentPath(parent.get()));
            dto.put(DTParentId.class, new DTParentId(Id.create(ID, parent.get())));
        }
        if (!directory) {
            dto.put(DTBlobSize.class, new DTBlobSize(size));
        }
        return dto.create();
    }

    private class Transaction implements DataSourceTransaction, DSIdRead, DSPathRead {

        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
            // Hands out this transaction for any abstraction it implements, such as DSIdRead or
            // DSPathRead; anything else is a protocol error, not a missing resource.
            if (abstraction.isInstance(this)) {
                return Result.ok(abstraction.cast(this));
            }
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "the assets offer no " + abstraction.getSimpleName()));
        }

        @Override
        public <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
            if (!ID.equals(id.getDataSourceId())) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not an asset: " + id));
            }
            return read(id.toPath(), operation);
        }

        @Override
        public <T> Result<T, DSErr> read(Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
            try {
                Map<Path, String> index = index();
                String md5 = index.get(path);
                if (md5 != null) {
                    // A direct hit is used only if the stored file exists and is not a zipped
                    // folder; otherwise the path is tried as an entry of a zipped parent.
                    File stored = new File(mRoot, md5);
                    if (stored.isFile() && !isZippedFolder(path, index)) {
                        try (InputStream in = new FileInputStream(stored)) {
                            return operation.apply(in);
                        }
                    }
                }
                Optional<Path> parent = path.getParent();
                // Only the last segment is looked up in the parent's zip, and only if the parent
                // path is itself indexed: /fonts/a.ttf is read as entry a.ttf of the zip stored
                // for /fonts.
                String zipMd5 = parent.isPresent() ? index.get(parent.get()) : null;
                if (zipMd5 != null) {
                    try (ZipFile zip = new ZipFile(new File(mRoot, zipMd5))) {
                        ZipEntry entry = zip.getEntry(path.getName());
                        if (entry != null) {
                            try (InputStream in = zip.getInputStream(entry)) {
                                return operation.apply(in);
                            }
                        }
                    }
                }
                return Result.err(notFound(path));
            } catch (IOException e) {
                // I/O errors, including a parent whose stored file does not open as a zip, come
                // back as a DSErr.
                return Result.err(DSErr.auto(e));
            }
        }

        /**
         * @return true if the index names a zipped folder at the path, not a file
         */
        private boolean isZippedFolder(Path path, Map<Path, String> index) {
            // The path must be in the index, since its MD5 names the stored file. The file counts
            // as a zipped folder only if it opens as a zip and the last segment has no dot: /fonts
            // is a folder, while /fonts.zip stays a plain file.
            File stored = new File(mRoot, index.get(path));
            try (ZipFile ignored = new ZipFile(stored)) {
                return !path.getName().contains(".");
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Answers queries for one entry (by id or path) or for the entries of a folder (by the id or
         * path of the parent), then applies the whole filter and the sorting.
         */
        @Override
        public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
            DSQuery.Filter filter = query.getFilter();
            Optional<Id> id = filter.getValue(DTId.class);
            Optional<Path> path = filter.getValue(DTPath.class);
            Optional<Id> parentId = filter.getValue(DTParentId.class);
            Optional<Path> parentPath = filter.getValue(DTParentPath.class);
            List<DTO> found = new ArrayList<>();
            try {
                // An id wins over a path, and either wins over a parent filter; the other filter
                // fields are left to query.apply below.
                if (id.isPresent() || path.isPresent()) {
                    Path p = id.isPresent() ? id.get().toPath() : path.get();
                    DTO dto = entry(p);
                    if (dto != null) {
                        found.add(dto);
                    }
                } else if (parentId.isPresent() || parentPath.isPresent()) {
                    Path dir = parentId.isPresent() ? parentId.get().toPath() : parentPath.get();
                    found.addAll(children(dir));
                } else {
                    return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "the assets need an id or path (of the parent) to query"));
                }
            } catch (IOException e) {
                return Result.err(DSErr.auto(e));
            }
            return Result.ok(new DS.ListIterator<>(query.apply(found)));
        }

        private DTO entry(Path p) throws IOException {
            // Looks the entry up among its parent's children (the root for a top-level path), so a
            // path is found only if children would list it, including zip entries and derived
            // folders.
            for (DTO d : children(p.getParent().isPresent() ? p.getParent().get() : Path.getRoot())) {
                if (p.equals(d.get(DTPath.class).get())) {
                    return d;
                }
            }
            return null;
        }

        /**
         * @return the files and folders directly in the folder
         */
        private List<DTO> children(Path dir) throws IOException {
            Map<Path, String> index = index();
            // Keyed by path, so an entry reached twice, such as a derived folder that is also
            // indexed, appears once.
            Map<Path, DTO> out = new LinkedHashMap<>();
            for (Map.Entry<Path, String> e : index.entrySet()) {
                Path p = e.getKey();
                File stored = new File(mRoot, e.getValue());
                if (p.getParent().isPresent() && p.getParent().get().equals(dir)) {
                    boolean folder = isZippedFolder(p, index);
                    // File.length gives 0 for a stored file that is missing.
                    out.put(p, dto(p, folder, folder ? 0 : stored.length()));
                } else if (p.equals(dir) && isZippedFolder(p, index)) {
                    // Each zip entry becomes a regular file right below dir, sized as the zip
                    // records it.
                    try (ZipFile zip = new ZipFile(stored)) {
                        Enumeration<? extends ZipEntry> entries = zip.entries();
                        while (entries.hasMoreElements()) {
                            ZipEntry z = entries.nextElement();
                            Path child = Path.createChild(dir, z.getName());
                            out.put(child, dto(child, false, z.getSize()));
                        }
                    }
                } else if (p.startsWith(dir) && p.getSegmentCount() > dir.getSegmentCount() + 1) {
                    Path sub = Path.createChild(dir, p.getSegment(dir.getSegmentCount()));
                    out.putIfAbsent(sub, dto(sub, true, 0));
                }
            }
            return new ArrayList<>(out.values());
        }
    }
}
