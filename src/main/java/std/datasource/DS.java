/*
 * Gathers the data-source operations as static methods that take a handle of some kind and bring
 * it down to a transaction. Each operation on a DataSource opens a transaction through
 * executeTransaction and calls the transaction overload. On failure each layer adds what it knows
 * to the DSErr: the transaction layer adds the id or path, the data-source layer adds the data
 * source id. The DSHandle overloads dispatch on the handle's kind and unwrap delegate handles, and
 * pool overloads find the data source that the id names. Reads through a pool may use its cache
 * first, and locateBlobGeneric searches a directory tree in parallel jobs for entries that match
 * given targets.
 */
package std.datasource;

import io.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import std.Callable;
import std.ExceptionalFunction;
import std.Function;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.Strings;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Progress;
import std.concurrent.Task;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;
import std.datasource.implementations.DataSourceCache;

/**
 * The operations on data sources, in one facade. They accept the handle they need (a transaction,
 * a data source, a pool) and report failures as {@link DSErr}s that tell where they happened.
 */
public class DS {

    // The types the operations share.

    /**
     * @return the error for a handle of a type the operation does not know
     */
    public static <T> Result<T, DSErr> unsupportedInstance(DSHandle handle) {
        // The message names the handle's runtime class, or "null" when no handle was given, so the
        // log shows which kind was not handled.
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError,
                "unsupported data source handle: " + (handle == null ? "null" : handle.getClass().getName())));
    }

    /**
     * An {@link Iterator} over a list.
     */
    public static class ListIterator<T> implements Iterator<T> {
        /**
         * The snapshot the cursor walks over; it is copied in the constructor, so later changes to
         * the caller's list do not show.
         */
        private final List<T> mList;
        /**
         * The cursor starts before the first entry, so the first move(1) lands on index 0.
         */
        private int mPosition = -1;

        public ListIterator(List<T> list) {
            // The list is copied so the cursor keeps a fixed view, whatever the caller does to its
            // own list afterwards.
            mList = new ArrayList<>(list);
        }

        /**
         * The target is clamped to -1..size, one step outside each end. The result is how far the
         * cursor moved, or 0 if it ended off the list. For example, with 3 entries and position
         * -1, move(1) gives target 0 and returns 1. From position 2, move(1) gives target 3, which
         * is past the end, so it returns 0. From -1, move(10) also clamps to 3 and returns 0.
         */
        @Override
        public synchronized Result<Long, DSErr> move(long count) {
            // The sum is computed in long, so a huge count cannot wrap before the clamp. The
            // clamped value always fits back into the int position.
            final long target = Math.max(-1, Math.min(mList.size(), mPosition + count));
            final long moved = target - mPosition;
            mPosition = (int) target;
            // Landing on either sentinel (-1 or size) counts as no entry reached. Callers such as
            // DS.list treat 0 as the end of the cursor.
            if (mPosition < 0 || mPosition >= mList.size()) {
                return Result.ok(0L);
            }
            return Result.ok(Math.abs(moved));
        }

        /**
         * This is valid only after a move that returned more than 0. Before the first move or past
         * the end it gives NoData.
         */
        @Override
        public synchronized Result<T, DSErr> getCurrent() {
            if (mPosition < 0 || mPosition >= mList.size()) {
                return Result.err(new DSErr(DSErr.DSErrType.NoData, "the cursor is not on an entry"));
            }
            return Result.ok(mList.get(mPosition));
        }
    }

    /**
     * How {@link DS#locateBlobGeneric} searches.
     */
    public static class BlobSearchConfig {
        /**
         * While fewer jobs than this are queued, subdirectories are searched in background jobs.
         */
        public final int MAX_JOBS_IN_QUEUE;
        /**
         * The search stops once every target has this many candidates.
         */
        public final int MAX_RESULTS;
        /**
         * Rates a candidate (second) for a target (first); above zero is a match, higher is
         * better.
         */
        public final BiFunction<DTO, DTO, Integer> scoreFunction;

        /**
         * The fields are stored as given, with no checks. A MAX_JOBS_IN_QUEUE of 0 or less makes
         * the whole search run on the calling thread.
         */
        public BlobSearchConfig(int maxJobsInQueue, int maxResults, BiFunction<DTO, DTO, Integer> scoreFunction) {
            MAX_JOBS_IN_QUEUE = maxJobsInQueue;
            MAX_RESULTS = maxResults;
            this.scoreFunction = scoreFunction;
        }
    }

    // Runs queries and hands their cursor to a function.

    public static <T> Result<T, DSErr> query(DataSourceTransaction transaction, DSQuery.Query query,
                                             Function<Result<T, DSErr>, Iterator<DTO>> function) {
        // The function gets the cursor only if the query itself succeeded. Its result becomes the
        // result of the call, and a query error is passed on unchanged.
        return transaction.query(query).flatMap(function);
    }

    /**
     * Runs the query in a transaction of Default isolation.
     */
    public static <T> Result<T, DSErr> query(DataSource dataSource, DSQuery.Query query,
                                             Function<Result<T, DSErr>, Iterator<DTO>> function) {
        // This opens its own Default-isolation transaction, so the cursor is used and dropped
        // within that transaction.
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default,
                transaction -> query(transaction, query, function));
    }

    // Reads the DTO of a single entry.

    /**
     * @return the first entry of the cursor, or ResourceNotFound
     */
    static Result<DTO, DSErr> first(Iterator<DTO> iter, Object what) {
        // The cursor is expected to be fresh, before its first entry, so one step lands on the
        // first match.
        final Result<Long, DSErr> moved = iter.move(1);
        if (moved.hasErr()) {
            return Result.castErr(moved);
        }
        // A move of 0 means the query matched nothing. That case becomes ResourceNotFound with the
        // description the caller passed, so callers such as exists can tell "absent" from other
        // failures.
        if (moved.get() <= 0) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no entry " + what));
        }
        return iter.getCurrent();
    }

    public static Result<DTO, DSErr> get(DSHandle handle, Id id) {
        // Picks the overload for the handle's kind, and delegate handles are replaced by what they
        // wrap. A handle of any other kind, including null, ends in the unmatched case and gives
        // the unsupported-handle error.
        return Lang.match(handle, Lang.unmatched(ds -> unsupportedInstance(handle)),
                Lang.is(DataSourceTransaction.class, ds -> get(ds, id)),
                Lang.is(DelegateDataSourceTransaction.class, ds -> get(ds.getDataSourceTransaction(), id)),
                Lang.is(DataSource.class, ds -> get(ds, id)),
                Lang.is(DelegateDataSource.class, ds -> get(ds.getDataSource(), id)),
                Lang.is(DataSourcePool.class, dsp -> get(dsp, id)),
                Lang.is(DelegateDataSourcePool.class, dsp -> get(dsp.getDataSourcePool(), id))
        );
    }

    public static Result<DTO, DSErr> get(DataSourceTransaction transaction, Id id) {
        // Asks for every attribute of the entry with this id and takes the first hit. Any error,
        // including not found, gets the id attached.
        return query(transaction, Queries.getMaster(QueryByFilterId.class).create(DSQuery.ProjectionBuilder.all(), id),
                iter -> first(iter, id.toDebug()))
                .mapErr(e -> {
                    e.setFailedId(id);
                    return e;
                });
    }

    public static Result<DTO, DSErr> get(DataSource dataSource, Id id) {
        // The transaction layer has attached the id already; this layer adds the data source id to
        // the same error object.
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> get(transaction, id))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    /**
     * Reads from the data source the id names in the pool; ResourceNotFound if the pool has none.
     */
    public static Result<DTO, DSErr> get(DataSourcePool pool, Id id) {
        // The pool picks the data source from the id. If it has none, the error carries only the
        // data source part of the id, since no transaction was opened.
        final Optional<DataSource> ds = pool.getDataSource(id);
        if (!ds.isPresent()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "the data source is unknown: '" + id.getDataSourceId() + "'"));
        }
        return get(ds.get(), id);
    }

    public static Result<DTO, DSErr> get(DataSourceTransaction transaction, Path path) {
        // The same as the id lookup, but by path, and a failure gets the path attached.
        return query(transaction, Queries.getMaster(QueryByFilterPath.class).create(DSQuery.ProjectionBuilder.all(), path),
                iter -> first(iter, path))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    return e;
                });
    }

    public static Result<DTO, DSErr> get(DataSource dataSource, Path path) {
        // Default isolation, and the data source id is added on failure as for the other
        // data-source overloads.
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> get(transaction, path))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    /**
     * @return whether there is an entry at the path; errors other than ResourceNotFound are
     * passed on
     */
    public static Result<Boolean, DSErr> exists(DataSourceTransaction transaction, Path path) {
        // Any failure of the lookup reaches the branches below. Only the type of the error decides
        // between false and a passed-on error.
        final Result<DTO, DSErr> dto = get(transaction, path);
        if (dto.isOk()) {
            return Result.ok(true);
        }
        // Not found is the expected answer for an absent entry, so it becomes ok(false) rather
        // than an error.
        if (dto.getErr().getType() == DSErr.DSErrType.ResourceNotFound) {
            return Result.ok(false);
        }
        return Result.castErr(dto);
    }

    /**
     * Runs the callback in a transaction of the data source.
     */
    public static <T> Result<T, DSErr> executeTransaction(DataSource dataSource, DataSource.IsolationLevel level,
                                                         std.Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        // This is the single place where a transaction is opened. Every DataSource overload in
        // this class passes through here, so the data source decides how the callback is run and
        // committed.
        return dataSource.execute(level, callback);
    }

    // Deletes entries.

    public static Result<None, DSErr> delete(DataSourceTransaction transaction, Path path) {
        // Fails with the abstraction lookup's error if the transaction's data source cannot delete
        // by path. Either way the failure carries the path.
        return transaction.getAbstraction(DSPathDelete.class)
                .flatMap(d -> d.delete(path))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    return e;
                });
    }

    public static Result<None, DSErr> delete(DataSource dataSource, Path path) {
        // A new transaction is opened for each call, so several deletes made this way do not share
        // one transaction.
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> delete(transaction, path))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    public static Result<None, DSErr> delete(DataSourceTransaction transaction, Id id) {
        // The id counterpart of the path delete; it needs the DSIdDelete abstraction of the
        // transaction.
        return transaction.getAbstraction(DSIdDelete.class)
                .flatMap(d -> d.delete(id))
                .mapErr(e -> {
                    e.setFailedId(id);
                    return e;
                });
    }

    public static Result<None, DSErr> delete(DataSource dataSource, Id id) {
        // On failure the data source id is added on top of the id set by the transaction overload.
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> delete(transaction, id))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    public static Result<List<DTO>, DSErr> list(DSHandle dataSource, Id dirId) {
        // Dispatches on the handle's kind like get. The pool case uses the id to choose the data
        // source, and unknown kinds give the unsupported-handle error.
        return Lang.match(dataSource,
                Lang.unmatched(ds -> unsupportedInstance(dataSource)),

                Lang.is(DataSourceTransaction.class, ds -> list(ds, dirId)),
                Lang.is(DelegateDataSourceTransaction.class, ds -> list(ds.getDataSourceTransaction(), dirId)),

                Lang.is(DataSource.class, ds -> list(ds, dirId)),
                Lang.is(DelegateDataSource.class, ds -> list(ds.getDataSource(), dirId)),

                Lang.is(DataSourcePool.class, dsp -> list(dsp, dirId)),
                Lang.is(DelegateDataSourcePool.class, dsp -> list(dsp.getDataSourcePool(), dirId))
        );
    }

    @SuppressWarnings("deprecation")
    public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, DSQuery.Query query) {
        // Drains the cursor into a list. The loop stops at the first move that reaches no entry,
        // and a move that fails also ends it, in which case the entries read so far are returned
        // as ok.
        return query(transaction, query, iter -> {
            List<DTO> ret = new ArrayList<>();
            while (true) {
                Result<Long, DSErr> result = iter.move(1);
                if (!result.isOk() || result.get() <= 0) {
                    return Result.ok(ret);
                }

                // A failing read of the current entry aborts the listing with that error, and
                // nothing gathered so far is returned.
                Result<DTO, DSErr> element = iter.getCurrent();
                if (!element.isOk()) {
                    return Result.err(element);
                }
                ret.add(element.get());
            }
        });
    }

    /**
     * Lists the children of the entry with this id, with every attribute, by building the
     * children-by-id query and reusing the query listing above.
     */
    public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, Id resourceId) {
        return list(transaction,
                Queries.getMaster(QueryByFilterIdChildren.class)
                        .create(DSQuery.ProjectionBuilder.all(), resourceId));
    }

    /**
     * Runs the query listing in a fresh Default transaction of the data source.
     */
    public static Result<List<DTO>, DSErr> list(DataSource dataSource, DSQuery.Query query) {
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default,
                transaction -> list(transaction, query));
    }

    public static Result<List<DTO>, DSErr> list(DataSourcePool dataSourcePool, Id dataSourceRootId) {
        // If the pool has no data source for the id, the result is ResourceNotFound without a
        // message. Otherwise the same lookup is made again to get the data source.
        if (!dataSourcePool.getDataSource(dataSourceRootId).isPresent()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
        }
        return list(dataSourcePool.getDataSource(dataSourceRootId).get(), dataSourceRootId);
    }

    /**
     * Same loop as the transaction listing: a failing move ends the list as ok, and a failing
     * entry read returns that error.
     */
    public static Result<List<DTO>, DSErr> list(DataSource dataSource, Id resourceId) {
        return query(dataSource,
                Queries.getMaster(QueryByFilterIdChildren.class)
                        .create(DSQuery.ProjectionBuilder.all(), resourceId), iter -> {
            List<DTO> ret = new ArrayList<>();
            while (true) {
                Result<Long, DSErr> result = iter.move(1);
                if (!result.isOk() || result.get() <= 0) {
                    return Result.ok(ret);
                }

                Result<DTO, DSErr> element = iter.getCurrent();
                if (!element.isOk()) {
                    return Result.castErr(element);
                }
                ret.add(element.get());
            }
        });
    }

    /**
     * Unlike the other data-source overloads, this one runs with isolation None rather than
     * Default.
     */
    public static Result<List<DTO>, DSErr> list(DataSource dataSource, Path resourceId) {
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.None,
                transaction -> list(transaction, resourceId));
    }

    public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, Path path) {
        // Lists the direct children of the path; the loop works like the one in the id listing.
        return query(transaction,
                Queries.getMaster(QueryByFilterPathChildren.class)
                        .create(DSQuery.ProjectionBuilder.all(), path), iter -> {
            List<DTO> ret = new ArrayList<>();
            while (true) {
                Result<Long, DSErr> result = iter.move(1);
                if (!result.isOk() || result.get() <= 0) {
                    return Result.ok(ret);
                }

                Result<DTO, DSErr> element = iter.getCurrent();
                if (!element.isOk()) {
                    return Result.castErr(element);
                }
                ret.add(element.get());
            }
        });
    }

    /**
     * Appends to result every entry below path, at any depth, within the one transaction. The list
     * is filled in place and the return value only tells success or error.
     */
    public static Result<None, DSErr> listRecursive(DataSourceTransaction transaction, Path path,
                                                    List<DTO> result) {
        return query(transaction,
                Queries.getMaster(QueryByFilterPathChildren.class)
                        .create(DSQuery.ProjectionBuilder.all(), path), iter -> {
            while (true) {
                Result<Long, DSErr> position = iter.move(1);
                if (!position.isOk() || position.get() <= 0) {
                    return Result.none();
                }

                Result<DTO, DSErr> element = iter.getCurrent();
                if (!element.isOk()) {
                    return Result.castErr(element);
                }

                // A directory is descended into before it is added. Its whole subtree therefore
                // precedes it in result, and the top-level path itself is never added. An entry
                // without a type or path makes the get() calls fail.
                if (element.get().getAbstraction(DTEntryType.class)
                        .get().getValue() == DTEntryType.EntryType.Directory) {
                    Result<None, DSErr> sub = listRecursive(transaction,
                            element.get().getAbstraction(DTPath.class).get().getValue(),
                            result);
                    // An error deeper down stops the walk at once. Entries already appended stay
                    // in result.
                    if (!sub.isOk()) {
                        return Result.castErr(sub);
                    }
                }
                result.add(element.get());
            }
        });
    }

    /**
     * Lists one directory and scores its regular files against every target, recursing into
     * subdirectories. jobList holds the ids of background jobs not yet finished, and
     * locateBlobGeneric polls it until it is empty. The shared map, error list and cancel flag are
     * guarded by locking on them or by being atomic.
     */
    protected static void recursiveSearch(BlobSearchConfig searchConfig,
                                          Executor executors, AtomicInteger numJobs, List<Integer> jobList,
                                          DataSource dataSource, Id dataSourceId, List<DTO> targets,
                                          AtomicBoolean cancelled,
                                          Map<DTO, List<DTO>> candidates, List<DSErr> errors) {
        // Every call gets a distinct id, so each background job can remove exactly its own entry
        // from jobList.
        int jobId = numJobs.incrementAndGet();

        boolean runInBackground = false;
        // The id is added under the lock before the job is submitted. The list therefore stays
        // non-empty from before submission until the job ends.
        synchronized (jobList) {
            if (jobList.size() < searchConfig.MAX_JOBS_IN_QUEUE) {
                runInBackground = true;
            }
            if (runInBackground) {
                jobList.add(jobId);
            }
        }

        // Subdirectories are searched from within this job, before its finally runs. Their ids
        // join jobList while this job's id is still there, so the list cannot drop to empty while
        // work remains.
        Callable<Result<None, ? extends std.Err<?>>> myJob = () -> {
            try {
                // Stopping at the start and before each entry lets a finished search drain
                // quickly. Errors are collected rather than returned, so one unreadable directory
                // does not end the search.
                if (cancelled.get()) {
                    return Result.none();
                }

                // Each directory is listed in its own Default transaction of the data source.
                Result<List<DTO>, DSErr> files = DS.list(dataSource, dataSourceId);
                if (files.hasErr()) {
                    synchronized (errors) {
                        errors.add(files.getErr());
                        return Result.none();
                    }
                }

                for (DTO dto : files.get()) {

                    if (cancelled.get()) {
                        return Result.none();
                    }

                    // Entries other than directories or regular files are skipped.
                    if (dto.get(DTEntryType.class).get().equals(DTEntryType.EntryType.Directory)) {
                        recursiveSearch(searchConfig, executors, numJobs, jobList, dataSource, dto.get(DTId.class).get(),
                                targets, cancelled, candidates, errors);
                    } else if (dto.get(DTEntryType.class).get().equals(DTEntryType.EntryType.Regular)) {
                        for (DTO target : targets) {
                            // A file is recorded for each target it scores above zero on, so one
                            // file may sit in several targets' lists.
                            if (searchConfig.scoreFunction.apply(target, dto) > 0) {
                                synchronized (candidates) {
                                    // The first candidate of a target creates its list. Putting
                                    // the list again when it already exists is harmless.
                                    List<DTO> candidateList = candidates.get(target);
                                    if (candidateList == null) {
                                        candidateList = new ArrayList<>(1);
                                    }
                                    candidateList.add(dto);
                                    candidates.put(target, candidateList);
                                    boolean cancel = false;
                                    // The search ends only when every target has a key and every
                                    // list holds at least MAX_RESULTS. With 2 targets and
                                    // MAX_RESULTS 3, for example, lists of sizes 3 and 2 keep it
                                    // going, and 3 and 3 cancel it.
                                    if (candidates.size() == targets.size()) {
                                        cancel = true;
                                        for (List<DTO> l : candidates.values()) {
                                            if (l.size() < searchConfig.MAX_RESULTS) {
                                                cancel = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (cancel) {
                                        cancelled.set(true);
                                    }
                                }
                            }

                        }
                    }
                }
                return Result.none();
            } finally {
                // Removing the id of a job that ran inline, and so was never added, leaves the
                // list unchanged.
                synchronized (jobList) {
                    jobList.remove(Integer.valueOf(jobId));
                }
            }
        };
        // A queued job runs on the given executor. Otherwise the directory is searched now, on the
        // calling thread or job, so the recursion stays within the queue limit.
        if (runInBackground) {
            Task.create(executors, myJob);
        } else {
            //next call perform recursively on the same thread/task!
            myJob.call();
        }
    }

    /**
     * Searches the tree under rootId for candidates of each target (called candidates here) and
     * waits until the search has ended. It returns, for each target, its matches with the best
     * score first, or an empty list. Errors from listing directories are collected but not
     * returned.
     */
    public static Result<Map<DTO, List<DTO>>, DSErr> locateBlobGeneric(
            DataSource carrier,
            Id rootId,
            List<DTO> candidates,
            BlobSearchConfig searchConfig) {

        List<Integer> jobs = new ArrayList<>(128);

        // Targets are keyed by their DTId, so two targets with equal ids share one entry, and a
        // target without an id makes get() fail when compared.
        Map<DTO, List<DTO>> result = new TreeMap<>(new Comparator<DTO>() {
            @Override
            public int compare(DTO o1, DTO o2) {
                return o1.get(DTId.class).get().compareTo(o2.get(DTId.class).get());
            }
        });

        List<DSErr> errs = new ArrayList<>();

        AtomicBoolean cancelAll = new AtomicBoolean(false);

        // The root directory may already be queued as a background job, so the loop below waits
        // for it and for every subdirectory job.
        recursiveSearch(searchConfig, Exec.inLimitedBackground(),
                new AtomicInteger(0), jobs, carrier, rootId, candidates, cancelAll, result,
                errs);

        // Polls every 200 ms until jobList is empty. The list is read under its lock, as the jobs
        // change it.
        while (true) {
            boolean isDone = false;

            synchronized (jobs) {
                if (jobs.isEmpty()) {
                    isDone = true;
                }
            }

            if (isDone) {
                break;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // On interrupt the flag stops the running jobs at their next check, and the caller
                // gets the error without waiting for them.
                cancelAll.set(true);
                return Result.err(DSErr.auto(e));
            }
        }

        for (Map.Entry<DTO, List<DTO>> dto : result.entrySet()) {
            class DtoDom {
                DTO dto;
                int score;

                DtoDom(DTO dto, int score) {
                    this.dto = dto;
                    this.score = score;
                }
            }

            // Each candidate is scored again to rank it. The scores themselves are not kept in the
            // result.
            List<DtoDom> scores = new ArrayList<>(dto.getValue().size());
            for (DTO dtoSec : dto.getValue()) {
                scores.add(new DtoDom(dtoSec, searchConfig.scoreFunction.apply(dto.getKey(), dtoSec)));
            }

            Collections.sort(scores, new Comparator<DtoDom>() {
                @Override
                public int compare(DtoDom o1, DtoDom o2) {
                    // Higher scores sort first, so scores 5, 9 and 1 give the order 9, 5, 1.
                    return o2.score - o1.score;
                }
            });

            // The list is refilled in place, so the map keeps the same list objects.
            dto.getValue().clear();
            for (DtoDom d : scores) {
                dto.getValue().add(d.dto);
            }
        }

        // Targets with no match still get a key with an empty list, so callers can look up every
        // target they passed.
        for (DTO l : candidates) {
            if (result.get(l) == null) {
                result.put(l, new ArrayList<DTO>());
            }
        }

        return Result.ok(result);
    }

    public static Result<None, DSErr> mkdirs(DataSourceTransaction transaction, Path path) {
        // Creates the directory through the transaction's DSPathMkDir abstraction; unlike the
        // other operations, the error gets no path attached.
        return transaction.getAbstraction(DSPathMkDir.class)
                .flatMap(ds -> ds.createDirectory(path));
    }

    public static <T> Result<T, DSErr> read(DSHandle dataSource, Id resourceId,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        // Dispatches to the Id read overload for the handle's kind; the pool case may be served
        // from the pool's cache.
        return Lang.match(dataSource, Lang.unmatched(ds -> unsupportedInstance(dataSource)),
                Lang.is(DataSourceTransaction.class, ds -> read(ds, resourceId, operation)),
                Lang.is(DelegateDataSourceTransaction.class, ds -> read(ds.getDataSourceTransaction(), resourceId, operation)),
                Lang.is(DataSource.class, ds -> read(ds, resourceId, operation)),
                Lang.is(DelegateDataSource.class, ds -> read(ds.getDataSource(), resourceId, operation)),
                Lang.is(DataSourcePool.class, dsp -> read(dsp, resourceId, operation)),
                Lang.is(DelegateDataSourcePool.class, dsp -> read(dsp.getDataSourcePool(), resourceId, operation))
        );
    }

    public static <T> Result<T, DSErr> read(DSHandle dataSource, Path path,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        // Only transaction and data-source handles, with their delegates, are handled here. A pool
        // handle falls to the unmatched case and gives the unsupported-handle error.
        return Lang.match(dataSource, Lang.unmatched(ds -> unsupportedInstance(dataSource)),
                Lang.is(DataSourceTransaction.class, ds -> read(ds, path, operation)),
                Lang.is(DelegateDataSourceTransaction.class, ds -> read(ds.getDataSourceTransaction(), path, operation)),
                Lang.is(DataSource.class, ds -> read(ds, path, operation)),
                Lang.is(DelegateDataSource.class, ds -> read(ds.getDataSource(), path, operation))
        );
    }

    public static <T> Result<T, DSErr> read(DataSource dataSource, Id resourceId,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        // The operation receives the stream while the transaction is open; what it returns becomes
        // the result.
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default,
                ds -> ds.getAbstraction(DSIdRead.class)
                        .flatMap(transaction -> transaction.read(resourceId, operation)))
                .mapErr(e -> {
                    e.setFailedId(resourceId);
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    /**
     * Tries the pool's cache first when the pool has one. On a cache miss, and if the source has a
     * DSRemote abstraction, the entry is copied into the cache and read from there. In every other
     * case the entry is read directly from its source.
     */
    public static <T> Result<T, DSErr> read(DataSourcePool dataSourcePool, Id resourceId,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        Optional<DataSource> cache = dataSourcePool.getCache();
        if (cache.isPresent()) {
            Result<T, DSErr> cacheResult = DataSourceCache.readBlob(cache.get(), resourceId, operation);
            // A cache hit returns the operation's result at once.
            if (cacheResult.isOk()) {
                return cacheResult.mapErr(e -> {
                    e.setFailedId(resourceId);
                    return e;
                });
            }

            // Only not found falls through to the source; any other cache error is returned with
            // the id attached.
            if (cacheResult.hasErr()
                    && cacheResult.getErr().getType() != DSErr.DSErrType.ResourceNotFound) {
                return cacheResult.mapErr(e -> {
                    e.setFailedId(resourceId);
                    return e;
                });
            }

            Optional<DataSource> sourceOpt = dataSourcePool.getDataSource(resourceId);
            if (!sourceOpt.isPresent()) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound,
                        "the data source is unkown: '" + resourceId.getDataSourceId() + "'"));
            }

            // The source counts as remote when its transaction offers a DSRemote abstraction; any
            // error, not only its absence, counts as not remote.
            boolean hasRemote = DS.executeTransaction(sourceOpt.get(), DataSource.IsolationLevel.Default,
                    box -> box.getAbstraction(DSRemote.class))
                    .isOk();

            if (hasRemote) {
                // Streams the source's content into the cache entry; the source read runs inside
                // the cache write, so both streams are open at once.
                Result<?, DSErr> fetchStatus = DataSourceCache.writeBlob(cache.get(),
                        resourceId, os -> read(sourceOpt.get(), resourceId,
                                is -> Result.ok(Streams.transfer(is, os))));

                // After a successful fetch the operation reads from the cache, not from the source
                // again. If the fetch fails, the error is logged and the code falls through to the
                // direct read below.
                if (fetchStatus.isOk()) {
                    //non recursive!
                    return DataSourceCache.readBlob(cache.get(), resourceId, operation)
                            .mapErr(e -> {
                                e.setFailedId(resourceId);
                                return e;
                            });
                } else {
                    fetchStatus.logErr();
                }
            }
        }

        // Reached when the pool has no cache, or on a cache miss for a source that is not remote,
        // or after a failed fetch.
        Optional<DataSource> optionalDataSource = dataSourcePool.getDataSource(resourceId);
        if (optionalDataSource.isPresent()) {
            return read(optionalDataSource.get(), resourceId, operation)
                    .mapErr(e -> {
                        e.setFailedId(resourceId);
                        return e;
                    });
        }
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound,
                "the data source is unkown: '" + resourceId.getDataSourceId() + "'"));
    }


    public static <T> Result<T, DSErr> read(DataSourceTransaction transaction, Id resourceId,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        // The id read within an open transaction; a failure carries the id, and the data source id
        // is left to the caller.
        return transaction.getAbstraction(DSIdRead.class)
                .flatMap(ds -> ds.read(resourceId, operation))
                .mapErr(e -> {
                    e.setFailedId(resourceId);
                    return e;
                });
    }

    public static <T> Result<T, DSErr> read(DataSource dataSource, Path path,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        // Opens a Default transaction and reads by path, adding both the path and the data source
        // id on failure.
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default,
                ds -> ds.getAbstraction(DSPathRead.class)
                        .flatMap(box -> box.read(path, operation)))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    public static <T> Result<T, DSErr> read(DataSourceTransaction transaction, Path path,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        // The path read within an open transaction, needing its DSPathRead abstraction.
        return transaction.getAbstraction(DSPathRead.class)
                .flatMap(ds -> ds.read(path, operation))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    return e;
                });
    }

    public static <T> Result<T, DSErr> write(DataSourceTransaction transaction, Path path,
                                             ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        // The operation gets the output stream of the entry at path; its result becomes the result
        // of the call.
        return transaction.getAbstraction(DSPathWrite.class)
                .flatMap(w -> w.write(path, operation))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    return e;
                });
    }

    public static <T> Result<T, DSErr> write(DataSourceTransaction transaction, Id id,
                                             ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        // The id counterpart of the path write, needing DSIdWrite.
        return transaction.getAbstraction(DSIdWrite.class)
                .flatMap(w -> w.write(id, operation))
                .mapErr(e -> {
                    e.setFailedId(id);
                    return e;
                });
    }

    public static <T> Result<T, DSErr> write(DataSource dataSource, Path path,
                                             ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        // Each call writes in its own Default transaction.
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> write(transaction, path, operation))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    public static <T> Result<T, DSErr> write(DataSource dataSource, Id id,
                                             ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        // As the path write, with the data source id added on failure.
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
        // The whole entry is read while the transaction is open and returned as a string.
        return read(dataSource, path, in -> Result.ok(Strings.readUTF(in)));
    }

    /**
     * Writes the text as the whole content of the entry, as UTF-8.
     */
    public static Result<None, DSErr> writeUTF8(DataSource dataSource, Path path, String text) {
        // The text is encoded before the transaction opens; a null text fails here with an
        // exception.
        final byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return write(dataSource, path, out -> {
            out.write(bytes);
            return Result.none();
        });
    }

    /**
     * Never fails; the Result form only matches the other operations.
     */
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
        // A display name wins even when the entry also has a path or id.
        final String name = dto.get(DTDisplayName.class, null);
        if (name != null) {
            return name;
        }
        final Path path = dto.get(DTPath.class, null);
        // A root path is skipped, so the root is named by its id's last segment instead.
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
        // Any failure, including an unknown handle or a missing entry, gives null, as does an
        // entry without DTLocalFile.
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
        // The pool holds only this data source.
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
        // The whole source tree is listed first, so the progress share is known before copying
        // starts.
        final Result<None, DSErr> listed = listRecursive(srcTransaction, src, entries);
        if (listed.hasErr()) {
            return listed;
        }
        // The destination directory is created before any entry; its failure ends the copy with
        // nothing written.
        final Result<None, DSErr> root = dstTransaction.getAbstraction(DSPathMkDir.class).flatMap(m -> m.createDirectory(dst));
        if (root.hasErr()) {
            return root;
        }
        // listRecursive puts children before their directory, so directories are created from
        // the deepest file's parent upwards by mkdirs, and files are written in list order
        int done = 0;
        for (DTO entry : entries) {
            // The interrupt is checked before each entry, so the entry in progress is always
            // finished first.
            if (progress != null && progress.isInterrupted()) {
                return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "copy interrupted", new InterruptedException()));
            }
            final Result<Path, DSErr> path = entry.get(DTPath.class);
            if (path.hasErr()) {
                return Result.castErr(path);
            }
            // The target is built from dst and the entry's path taken relative to src.
            final Path target = Path.merge(dst, path.get().relativeTo(src));
            final Result<None, DSErr> res;
            // An entry without a type is copied as a regular file.
            if (entry.get(DTEntryType.class, DTEntryType.EntryType.Regular) == DTEntryType.EntryType.Directory) {
                res = dstTransaction.getAbstraction(DSPathMkDir.class).flatMap(m -> m.createDirectory(target));
            } else {
                // The write runs inside the read, so both transactions have a stream open while
                // the bytes are copied.
                res = read(srcTransaction, path.get(), (InputStream in) -> write(dstTransaction, target, out -> {
                    // Copies in 64 KiB chunks until read returns -1 at the end of the stream.
                    final byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    return Result.none();
                }));
            }
            // The first failure ends the copy. Entries copied before it stay in place.
            if (res.hasErr()) {
                return res;
            }
            done++;
            if (progress != null) {
                // The share published is the number of entries done over all entries; with 4
                // entries, 0.25 follows the first. An empty source publishes nothing.
                progress.publishProgress(done / (float) entries.size());
            }
        }
        return Result.none();
    }
}
