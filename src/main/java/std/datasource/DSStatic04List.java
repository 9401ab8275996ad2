package std.datasource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import std.Callable;
import std.Lang;
import std.None;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPathChildren;

@SuppressWarnings("deprecation")
class DSStatic04List extends DSStatic03Delete {

    /**
     * Picks the overload by the handle's concrete type and unwraps delegates to the object they
     * wrap. A handle of any other type gets the unsupportedInstance error.
     */
    public static Result<List<DTO>, DSErr> list(DSHandle dataSource, Id dirId) {
        return Lang.match(dataSource,
                Lang.unmatched(ds -> DSStatic00PublicDeclarations.unsupportedInstance(dataSource)),

                Lang.is(DataSourceTransaction.class, ds -> list(ds, dirId)),
                Lang.is(DelegateDataSourceTransaction.class, ds -> list(ds.getDataSourceTransaction(), dirId)),

                Lang.is(DataSource.class, ds -> list(ds, dirId)),
                Lang.is(DelegateDataSource.class, ds -> list(ds.getDataSource(), dirId)),

                Lang.is(DataSourcePool.class, dsp -> list(dsp, dirId)),
                Lang.is(DelegateDataSourcePool.class, dsp -> list(dsp.getDataSourcePool(), dirId))
        );
    }

    /**
     * Steps the cursor one row at a time until move fails or reports no row. A failed move ends
     * the listing with the rows read so far, not an error. A failed getCurrent drops those rows
     * and returns the error.
     */
    public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, DSQuery.Query query) {
        return DSStatic01Query.query(transaction, query, iter -> {
            List<DTO> ret = new ArrayList<>();
            while (true) {
                Result<Long, DSErr> result = iter.move(1);
                if (!result.isOk() || result.get() <= 0) {
                    return Result.ok(ret);
                }

                Result<DTO, DSErr> element = iter.getCurrent();
                if (!element.isOk()) {
                    return Result.err(element);
                }
                ret.add(element.get());
            }
        });
    }

    /**
     * Lists the direct children of resourceId with every projection, inside the caller's
     * transaction.
     */
    public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, Id resourceId) {
        return list(transaction,
                Queries.getMaster(QueryByFilterIdChildren.class)
                        .create(DSQuery.ProjectionBuilder.all(), resourceId));
    }

    /**
     * Opens its own transaction at Default isolation just for this query.
     */
    public static Result<List<DTO>, DSErr> list(DataSource dataSource, DSQuery.Query query) {
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default,
                transaction -> list(transaction, query));
    }

    /**
     * The same id both picks the pool's data source and names the directory to list. An unknown
     * data source gives ResourceNotFound before anything is queried.
     */
    public static Result<List<DTO>, DSErr> list(DataSourcePool dataSourcePool, Id dataSourceRootId) {
        if (!dataSourcePool.getDataSource(dataSourceRootId).isPresent()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
        }
        return list(dataSourcePool.getDataSource(dataSourceRootId).get(), dataSourceRootId);
    }

    /**
     * Same drain loop as the transaction variant, but the query runs on the data source itself
     * rather than in a caller transaction.
     */
    public static Result<List<DTO>, DSErr> list(DataSource dataSource, Id resourceId) {
        return DSStatic01Query.query(dataSource,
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
     * Unlike the Id variant, this one runs with IsolationLevel.None.
     */
    public static Result<List<DTO>, DSErr> list(DataSource dataSource, Path resourceId) {
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.None,
                transaction -> list(transaction, resourceId));
    }

    public static Result<List<DTO>, DSErr> list(DataSourceTransaction transaction, Path path) {
        return DSStatic01Query.query(transaction,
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
     * Depth-first walk that appends into the caller's list. A directory is added after its whole
     * subtree, so children always come before their parent. Every entry must carry DTEntryType and
     * every directory a DTPath, or get() fails.
     */
    public static Result<None, DSErr> listRecursive(DataSourceTransaction transaction, Path path,
                                                    List<DTO> result) {
        return DSStatic01Query.query(transaction,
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

                if (element.get().getAbstraction(DTEntryType.class)
                        .get().getValue() == DTEntryType.EntryType.Directory) {
                    Result<None, DSErr> sub = listRecursive(transaction,
                            element.get().getAbstraction(DTPath.class).get().getValue(),
                            result);
                    if (!sub.isOk()) {
                        return Result.castErr(sub);
                    }
                }
                result.add(element.get());
            }
        });
    }

    /**
     * Walks the tree under dataSourceId and records, per target, every regular file the score
     * function rates above zero. Each call is queued on the executor while fewer than
     * MAX_JOBS_IN_QUEUE jobs are registered. Otherwise it runs inline on the calling thread, so
     * depth is bounded by the queue rather than by thread count.
     */
    protected static void recursiveSearch(DSStatic00PublicDeclarations.BlobSearchConfig searchConfig,
                                          Executor executors, AtomicInteger numJobs, List<Integer> jobList,
                                          DataSource dataSource, Id dataSourceId, List<DTO> targets,
                                          AtomicBoolean cancelled,
                                          Map<DTO, List<DTO>> candidates, List<DSErr> errors) {
        int jobId = numJobs.incrementAndGet();

        boolean runInBackground = false;
        // The job id is registered before scheduling. Children are registered while the parent's
        // id is still present, so jobList cannot look empty while work remains.
        synchronized (jobList) {
            if (jobList.size() < searchConfig.MAX_JOBS_IN_QUEUE) {
                runInBackground = true;
            }
            if (runInBackground) {
                jobList.add(jobId);
            }
        }

        Callable<Result<None, ? extends std.Err<?>>> myJob = () -> {
            try {
                // Cancellation is checked before listing and before each entry, so queued jobs
                // exit early once results are complete.
                if (cancelled.get()) {
                    return Result.none();
                }

                Result<List<DTO>, DSErr> files = DS.list(dataSource, dataSourceId);
                // A directory that cannot be listed is recorded in the shared error list and
                // skipped. The rest of the search continues.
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

                    if (dto.get(DTEntryType.class).get().equals(DTEntryType.EntryType.Directory)) {
                        recursiveSearch(searchConfig, executors, numJobs, jobList, dataSource, dto.get(DTId.class).get(),
                                targets, cancelled, candidates, errors);
                    } else if (dto.get(DTEntryType.class).get().equals(DTEntryType.EntryType.Regular)) {
                        for (DTO target : targets) {
                            // One file can match several targets and is then added to each of
                            // their lists.
                            if (searchConfig.scoreFunction.apply(target, dto) > 0) {
                                synchronized (candidates) {
                                    List<DTO> candidateList = candidates.get(target);
                                    if (candidateList == null) {
                                        candidateList = new ArrayList<>(1);
                                    }
                                    candidateList.add(dto);
                                    candidates.put(target, candidateList);
                                    boolean cancel = false;
                                    // Stops the search once every target has an entry holding at
                                    // least MAX_RESULTS files. With 3 targets and MAX_RESULTS 2,
                                    // it stops when all three lists hold 2 or more. Jobs already
                                    // past their cancel check may still add more, so lists can
                                    // exceed the limit.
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
                // Inline runs never registered their id, so this removal does nothing for them.
                synchronized (jobList) {
                    // Boxing forces remove(Object). A plain int would call remove(index) and
                    // remove the wrong element or throw.
                    jobList.remove(Integer.valueOf(jobId));
                }
            }
        };
        if (runInBackground) {
            Task.create(executors, myJob);
        } else {
            //next call perform recursively on the same thread/task!
            myJob.call();
        }
    }

    /**
     * Searches the tree under rootId for blobs matching each candidate, with the background jobs
     * of recursiveSearch. Returns one list per candidate, best score first.
     */
    public static Result<Map<DTO, List<DTO>>, DSErr> locateBlobGeneric(
            DataSource carrier,
            Id rootId,
            List<DTO> candidates,
            DSStatic00PublicDeclarations.BlobSearchConfig searchConfig) {

        List<Integer> jobs = new ArrayList<>(128);

        // Keys are ordered by DTId, so DTO needs no equals or hashCode. Candidates with equal ids
        // share one entry.
        Map<DTO, List<DTO>> result = new TreeMap<>(new Comparator<DTO>() {
            @Override
            public int compare(DTO o1, DTO o2) {
                return o1.get(DTId.class).get().compareTo(o2.get(DTId.class).get());
            }
        });

        List<DSErr> errs = new ArrayList<>();

        AtomicBoolean cancelAll = new AtomicBoolean(false);

        recursiveSearch(searchConfig, Exec.inLimitedBackground(),
                new AtomicInteger(0), jobs, carrier, rootId, candidates, cancelAll, result,
                errs);

        // Polls every 200 ms until no registered job remains, which by the registration order
        // means the whole tree is done.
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
                // An interrupt cancels outstanding jobs and returns at once without waiting for
                // them.
                cancelAll.set(true);
                return Result.err(DSErr.auto(e));
            }
        }

        // Scores are recomputed and each list is sorted in descending order. Scores 3, 7, 5 become
        // 7, 5, 3. The sort is stable, so ties keep discovery order.
        for (Map.Entry<DTO, List<DTO>> dto : result.entrySet()) {
            class DtoDom {
                DTO dto;
                int score;

                DtoDom(DTO dto, int score) {
                    this.dto = dto;
                    this.score = score;
                }
            }

            List<DtoDom> scores = new ArrayList<>(dto.getValue().size());
            for (DTO dtoSec : dto.getValue()) {
                scores.add(new DtoDom(dtoSec, searchConfig.scoreFunction.apply(dto.getKey(), dtoSec)));
            }

            Collections.sort(scores, new Comparator<DtoDom>() {
                @Override
                public int compare(DtoDom o1, DtoDom o2) {
                    return o2.score - o1.score;
                }
            });

            dto.getValue().clear();
            for (DtoDom d : scores) {
                dto.getValue().add(d.dto);
            }
        }

        // Every candidate appears in the result, with an empty list when nothing matched.
        for (DTO l : candidates) {
            if (result.get(l) == null) {
                result.put(l, new ArrayList<DTO>());
            }
        }

        return Result.ok(result);
    }
}
