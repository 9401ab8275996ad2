package std.datasource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.Strings;
import std.concurrent.Progress;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.cts.Capabilities;

/**
 * The operations on data sources, in one facade. They accept the handle they need (a transaction,
 * a data source, a pool) and report failures as {@link DSErr}s that tell where they happened.
 * The layers DSStatic00... to DSStatic06... hold the groups of operations.
 */
public class DS extends DSStatic06Read {

    public static <T> Result<T, DSErr> write(DataSourceTransaction transaction, Path path,
                                             ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        return transaction.getAbstraction(DSPathWrite.class)
                .flatMap(w -> w.write(path, operation))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    return e;
                });
    }

    public static <T> Result<T, DSErr> write(DataSourceTransaction transaction, Id id,
                                             ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        return transaction.getAbstraction(DSIdWrite.class)
                .flatMap(w -> w.write(id, operation))
                .mapErr(e -> {
                    e.setFailedId(id);
                    return e;
                });
    }

    public static <T> Result<T, DSErr> write(DataSource dataSource, Path path,
                                             ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> write(transaction, path, operation))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    public static <T> Result<T, DSErr> write(DataSource dataSource, Id id,
                                             ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> write(transaction, id, operation))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    /**
     * @return the whole content of the entry as UTF-8 text
     */
    public static Result<String, DSErr> readUTF8(DataSource dataSource, Path path) {
        return read(dataSource, path, in -> Result.ok(Strings.readUTF(in)));
    }

    /**
     * Writes the text as the whole content of the entry, as UTF-8.
     */
    public static Result<None, DSErr> writeUTF8(DataSource dataSource, Path path, String text) {
        final byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return write(dataSource, path, out -> {
            out.write(bytes);
            return Result.none();
        });
    }

    public static Result<Capabilities, DSErr> getCapabilities(DataSource dataSource) {
        return Result.ok(dataSource.getCapabilities());
    }

    /**
     * @return the error an I/O failure at the entry stands for, see {@link DSErr#auto(Throwable)}
     */
    public static DSErr mapDSErr(IOException e, String message, String dataSourceId, Path path) {
        return DSErr.map(e, message, dataSourceId, path);
    }

    /**
     * @return the name to show for the entry: its display name, else the last name of its path
     * or id, else ""
     */
    public static String getReadableName(DTO dto) {
        final String name = dto.get(DTDisplayName.class, null);
        if (name != null) {
            return name;
        }
        final Path path = dto.get(DTPath.class, null);
        if (path != null && !path.isRoot()) {
            return path.getName();
        }
        final Id id = dto.get(DTId.class, null);
        return id != null ? id.getLastSegment() : "";
    }

    /**
     * @return the local file holding the content of the entry (its DTLocalFile), or null if it is
     * not a local file
     */
    public static File provideLocalFile(DSHandle handle, Id id) {
        final Result<DTO, DSErr> dto = get(handle, id);
        if (dto.hasErr()) {
            return null;
        }
        return dto.get().get(DTLocalFile.class, null);
    }

    /**
     * @return a pool in which the ids of the data source find it
     */
    public static AccessId accessById(DataSource dataSource) {
        return DataSourcePool.create(dataSource);
    }

    /**
     * Copies the directory src of one transaction with all it holds into the directory dst of
     * another.
     *
     * @param progress gets the share copied, 0 to 1; may be null. Once it tells of an interrupt the
     *                 copy stops with a ChannelError.
     */
    public static Result<None, DSErr> copyDirectory(DataSourceTransaction srcTransaction, Path src,
                                                    DataSourceTransaction dstTransaction, Path dst,
                                                    Progress<Float> progress) {
        final List<DTO> entries = new ArrayList<>();
        final Result<None, DSErr> listed = listRecursive(srcTransaction, src, entries);
        if (listed.hasErr()) {
            return listed;
        }
        final Result<None, DSErr> root = dstTransaction.getAbstraction(DSPathMkDir.class).flatMap(m -> m.createDirectory(dst));
        if (root.hasErr()) {
            return root;
        }
        // listRecursive puts children before their directory, so directories are created from
        // the deepest file's parent upwards by mkdirs, and files are written in list order
        int done = 0;
        for (DTO entry : entries) {
            if (progress != null && progress.isInterrupted()) {
                return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "copy interrupted", new InterruptedException()));
            }
            final Result<Path, DSErr> path = entry.get(DTPath.class);
            if (path.hasErr()) {
                return Result.castErr(path);
            }
            final Path target = Path.merge(dst, path.get().relativeTo(src));
            final Result<None, DSErr> res;
            if (entry.get(DTEntryType.class, DTEntryType.EntryType.Regular) == DTEntryType.EntryType.Directory) {
                res = dstTransaction.getAbstraction(DSPathMkDir.class).flatMap(m -> m.createDirectory(target));
            } else {
                res = read(srcTransaction, path.get(), (InputStream in) -> write(dstTransaction, target, out -> {
                    final byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    return Result.none();
                }));
            }
            if (res.hasErr()) {
                return res;
            }
            done++;
            if (progress != null) {
                progress.publishProgress(done / (float) entries.size());
            }
        }
        return Result.none();
    }
}
