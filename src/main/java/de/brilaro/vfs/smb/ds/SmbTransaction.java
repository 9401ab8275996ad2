/*
 * Serves queries and reads on a Windows share (SMB) through the jcifs library, for the host and
 * credentials held by the owning data source. An id is turned into an smb URL, a jcifs SmbFile is
 * opened for it, and the entry is described as a DTO built from the file's attributes. Any failure
 * is mapped to a DSErr with one of three types, so callers only ever receive a Result and no
 * exception. Every call reads the host again from the data source, so a logout through this
 * transaction affects later calls at once.
 */
package de.brilaro.vfs.smb.ds;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import std.ExceptionalFunction;
import std.None;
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
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;

/**
 * A transaction on a Windows share (SMB/CIFS) of the host the data source is logged in to. Ids are
 * (cifs, SHARE, FOLDER..., NAME); the empty id is the host with its shares. Reads stream the file.
 */
class SmbTransaction implements DataSourceTransaction, DSIdRead, DSLogout, DSRemote {
    private final DataSource.IsolationLevel mLevel;
    private final DataSourceSmb mDataSource;

    SmbTransaction(DataSource.IsolationLevel level, DataSourceSmb dataSource) {
        mLevel = level;
        mDataSource = dataSource;
    }

    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
        // Any interface this class implements, such as DSIdRead, DSLogout or DSRemote, is handed
        // out as this same object.
        if (abstraction.isInstance(this)) {
            return Result.ok(abstraction.cast(this));
        }
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "cifs does not offer " + abstraction.getSimpleName()));
    }

    /**
     * The smb URL of an id; folders (and the host) end with '/'.
     */
    private String url(Id id, boolean folder) {
        StringBuilder sb = new StringBuilder("smb://").append(mDataSource.getHost()).append('/');
        for (int i = 0; i < id.getSegmentCount(); i++) {
            sb.append(id.getSegment(i));
            if (i < id.getSegmentCount() - 1 || folder) {
                sb.append('/');
            }
        }
        return sb.toString();
    }

    private SmbFile file(Id id, boolean folder) throws MalformedURLException {
        // A missing host means the data source is logged out; map turns this exception into
        // AuthenticationDenied.
        if (mDataSource.getHost() == null) {
            throw new IllegalStateException("not logged in");
        }
        return new SmbFile(url(id, folder), mDataSource.getCredentials());
    }

    private static DSErr map(Exception e, Id id) {
        // SmbAuthException is a subclass of SmbException, so it must be checked first or it would
        // be reported as a channel error.
        if (e instanceof SmbAuthException) {
            return new DSErr(DSErr.DSErrType.AuthenticationDenied, "access denied to " + id, e);
        }
        if (e instanceof MalformedURLException) {
            return new DSErr(DSErr.DSErrType.ProtocolError, "invalid id " + id, e);
        }
        if (e instanceof IllegalStateException) {
            return new DSErr(DSErr.DSErrType.AuthenticationDenied, "the share is not logged in", e);
        }
        return new DSErr(DSErr.DSErrType.ChannelError, "failed to reach " + id, e);
    }

    private DTO dto(Id id, SmbFile f) throws SmbException {
        // The empty id is the host itself and counts as a folder without asking the server.
        boolean dir = id.isEmpty() || f.isDirectory();
        String name = f.getName();
        // jcifs names folders and shares with a trailing '/', which is cut off for display; the
        // host's own name is empty, so the host name is shown instead.
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        DTOBuilder b = DTOBuilder.define(mDataSource.getId())
                .put(DTId.class, new DTId(id))
                .put(DTDisplayName.class, new DTDisplayName(name.isEmpty() ? String.valueOf(mDataSource.getHost()) : name))
                .put(DTEntryType.class, new DTEntryType(dir ? DTEntryType.EntryType.Directory : DTEntryType.EntryType.Regular));
        Optional<Id> parent = id.getStructuralParent();
        if (parent.isPresent()) {
            b.put(DTParentId.class, new DTParentId(parent.get()));
        }
        // Only regular files get a size, time, revision and MIME type; for lastModified 255 and
        // length 16 the revision is "ff-10", so it changes whenever either value changes.
        if (!dir) {
            long lastMod = f.lastModified();
            long size = f.length();
            b.put(DTLastMod.class, new DTLastMod(lastMod));
            b.put(DTBlobSize.class, new DTBlobSize(size));
            b.put(DTRevision.class, new DTRevision(Long.toHexString(lastMod) + "-" + Long.toHexString(size)));
            b.put(DTMimeType.class, new DTMimeType(DTMimeType.MimeType.guess(name)));
        }
        return b.create();
    }

    @Override
    public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
        // An id filter takes precedence: when both are given, the parent id is ignored.
        Optional<Id> id = query.getFilter().getValue(DTId.class);
        Optional<Id> parent = query.getFilter().getValue(DTParentId.class);
        List<DTO> found = new ArrayList<>();
        try {
            if (id.isPresent()) {
                SmbFile f = file(id.get(), id.get().isEmpty());
                if (id.get().isEmpty() || f.exists()) {
                    // An existing folder is opened again with a trailing '/', because jcifs treats
                    // a folder URL without it as a file.
                    found.add(dto(id.get(), f.isDirectory() && !id.get().isEmpty() ? file(id.get(), true) : f));
                }
            } else if (parent.isPresent()) {
                SmbFile dir = file(parent.get(), true);
                for (SmbFile child : dir.listFiles()) {
                    String name = child.getName();
                    if (name.endsWith("/")) {
                        name = name.substring(0, name.length() - 1);
                    }
                    // hidden administrative shares such as C$ and IPC$ are left out
                    if (name.endsWith("$")) {
                        continue;
                    }
                    // The child's id is the parent's segments plus the child's name, so a child of
                    // (docs) named a.txt becomes (docs, a.txt).
                    String[] segments = new String[parent.get().getSegmentCount() + 1];
                    for (int i = 0; i < parent.get().getSegmentCount(); i++) {
                        segments[i] = parent.get().getSegment(i);
                    }
                    segments[segments.length - 1] = name;
                    found.add(dto(Id.create(mDataSource.getId(), segments), child));
                }
            } else {
                return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "cifs needs an id or parent id to query"));
            }
        } catch (SmbException | MalformedURLException | IllegalStateException e) {
            // Exceptions can only come from the id or parent branch, so the parent is present
            // whenever the id is not.
            return Result.err(map(e, id.isPresent() ? id.get() : parent.get()));
        }
        // The full list is collected first, and the query then filters, sorts or limits that list
        // in memory.
        return Result.ok(new DS.ListIterator<>(query.apply(found)));
    }

    @Override
    public <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
        try {
            // Ids are always opened as files here; a folder id fails inside jcifs and is reported
            // through map.
            SmbFile f = file(id, false);
            try (InputStream in = f.getInputStream()) {
                // The stream is closed after operation returns, so operation must read all it
                // needs before then.
                return operation.apply(in);
            }
        } catch (SmbException | MalformedURLException | IllegalStateException e) {
            // SmbException is itself an IOException, so this catch must come first to keep its
            // more precise mapping.
            return Result.err(map(e, id));
        } catch (IOException e) {
            // Any other IOException, including one thrown inside operation, is reported as a
            // channel error.
            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "failed to read " + id, e));
        }
    }

    /**
     * Forgets host and credentials of the data source.
     */
    @Override
    public Result<None, DSErr> logout() {
        mDataSource.logout();
        return Result.none();
    }

    @Override
    public String toString() {
        return "SmbTransaction{" + mLevel + ", " + mDataSource.getHost() + "}";
    }
}
