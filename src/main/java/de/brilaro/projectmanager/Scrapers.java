/*
 * Reads and writes a project's meta values inside a caller's transaction, each stored as UTF-8
 * text at its own path. All reads go through read, which trims the text, and all writes go through
 * write. The typed readers then parse the text and report any content they reject as a
 * ProtocolError. scrapeMeta fills an index entry from the readers and skips each value whose read
 * fails, so one missing value does not stop the rest.
 */
package de.brilaro.projectmanager;

import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.projectmanager.meta.DTProjectType;

import java.nio.charset.StandardCharsets;

import std.None;
import std.Result;
import std.Strings;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;

/**
 * Reads and writes the meta data every project keeps in its data, each as UTF-8 text in the
 * folder "meta": name, version (for migrations), status and type.
 */
public final class Scrapers {
    private static final Path NAME = Path.create("meta", "name");
    private static final Path VERSION = Path.create("meta", "version");
    private static final Path STATUS = Path.create("meta", "status");
    private static final Path TYPE = Path.create("meta", "type");

    private Scrapers() {
    }

    /**
     * Gets the path-read abstraction of the transaction and reads the whole stream as UTF-8;
     * trimming makes a stored "7" followed by a newline read back as "7".
     */
    private static Result<String, DSErr> read(DataSourceTransaction tx, Path path) {
        return tx.getAbstraction(DSPathRead.class)
                .ifOk(r -> r.read(path, in -> Result.ok(Strings.readUTF(in).trim())));
    }

    /**
     * The text is encoded before the write callback runs, so the callback only copies the bytes to
     * the stream.
     */
    private static Result<None, DSErr> write(DataSourceTransaction tx, Path path, String value) {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        return tx.getAbstraction(DSPathWrite.class).ifOk(w -> w.write(path, out -> {
            out.write(data);
            return Result.none();
        }));
    }

    public static Result<String, DSErr> readProjectName(DataSourceTransaction tx) {
        return read(tx, NAME);
    }

    public static Result<None, DSErr> writeProjectName(DataSourceTransaction tx, String name) {
        // A null name is written as empty text instead of failing in getBytes.
        return write(tx, NAME, name == null ? "" : name);
    }

    /**
     * The version of the project data; ResourceNotFound if none was written yet.
     */
    public static Result<Long, DSErr> readProjectVersion(DataSourceTransaction tx) {
        // Text that Long.parseLong rejects, e.g. "7a", becomes a ProtocolError that names the
        // text.
        return read(tx, VERSION).ifOk(s -> {
            try {
                return Result.ok(Long.parseLong(s));
            } catch (NumberFormatException e) {
                return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "invalid project version '" + s + "'"));
            }
        });
    }

    public static Result<None, DSErr> writeProjectVersion(DataSourceTransaction tx, long version) {
        return write(tx, VERSION, Long.toString(version));
    }

    /**
     * The status of the project; Normal where none was written.
     */
    public static Result<DTProjectStatus.ProjectStatus, DSErr> readProjectStatus(DataSourceTransaction tx) {
        Result<String, DSErr> s = read(tx, STATUS);
        // Only a missing value maps to Normal; any other read error is still returned by the ifOk
        // below.
        if (s.isErr(DSErr.DSErrType.ResourceNotFound)) {
            return Result.ok(DTProjectStatus.ProjectStatus.Normal);
        }
        return s.ifOk(v -> {
            try {
                // valueOf is case-sensitive: "Normal" and "Hidden" are accepted, while "normal"
                // gives a ProtocolError.
                return Result.ok(DTProjectStatus.ProjectStatus.valueOf(v));
            } catch (IllegalArgumentException e) {
                return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "invalid project status '" + v + "'"));
            }
        });
    }

    public static Result<None, DSErr> writeProjectStatus(DataSourceTransaction tx, DTProjectStatus.ProjectStatus status) {
        // Stores the constant name, the form valueOf in readProjectStatus expects.
        return write(tx, STATUS, status.name());
    }

    public static Result<String, DSErr> readProjectType(DataSourceTransaction tx) {
        return read(tx, TYPE);
    }

    public static Result<None, DSErr> writeProjectType(DataSourceTransaction tx, String type) {
        return write(tx, TYPE, type);
    }

    /**
     * Puts name, status and type of the project into its index entry; what is missing is left
     * out (the status counts as Normal).
     */
    static void scrapeMeta(DataSourceTransaction tx, std.datasource.DTOBuilder entry) {
        // All three reads use the same transaction and their errors are dropped, so a project
        // without a name still gets its status and type.
        Result<String, DSErr> name = readProjectName(tx);
        if (name.isOk()) {
            entry.put(DTDisplayName.class, new DTDisplayName(name.get()));
        }
        Result<DTProjectStatus.ProjectStatus, DSErr> status = readProjectStatus(tx);
        if (status.isOk()) {
            entry.put(DTProjectStatus.class, new DTProjectStatus(status.get()));
        }
        Result<String, DSErr> type = readProjectType(tx);
        if (type.isOk()) {
            entry.put(DTProjectType.class, new DTProjectType(type.get()));
        }
    }
}
