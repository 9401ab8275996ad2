/*
 * Keeps a reference-counted selection of data source entries and reports its changes to listeners
 * on the Android main thread. select and deselect first update the predicted counts in mSelCurrent
 * right away, then run a task on the add or remove executor. That task fetches the entry, expands
 * a directory into its non-directory children, updates mSelFiles and the directory-to-children map
 * mSelDirectories, and walks parent ids upward to mark or unmark ancestor directories. The
 * background tasks are registered with mDestroyables so destroy() can tear them down. Where the
 * map locks nest, mSelFiles is taken before mSelDirectories, and mSelDirectories before
 * mSelCurrent.
 */
package de.brilaro.android.fileselection;

import android.os.Handler;
import android.os.Looper;

import de.brilaro.android.core.utils.Destroyables;
import de.brilaro.android.filepicker.DTOContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Function;
import std.Lang;
import std.Optional;
import std.RefInt;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Progress;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceQueryEmulator;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModAsc;
import std.datasource.implementations.DataSourceCache;

/**
 * Default implementation for a FileSelection store.
 */
public class FileSelection implements IFileSelection {
    /**
     * Guarded by its own monitor. Callbacks iterate it in place while holding that lock, so a
     * listener that registers or unregisters from inside a callback changes the list during the
     * iteration.
     */
    private final List<FileSelectionListener> mListenerList = new ArrayList<>(8);
    /**
     * Collects the background tasks started by select and deselect so destroy() can tear them down
     * together.
     */
    private final Destroyables mDestroyables = new Destroyables();
    /**
     * Set once by destroy(). Running tasks, recursive walks and queued listener dispatches all
     * check it and stop or do nothing once it is true.
     */
    private final AtomicBoolean mDestroyed = new AtomicBoolean(false);
    /**
     * Gates select only. When false, select returns an empty result without touching any map,
     * while deselect keeps working.
     */
    private final AtomicBoolean mAllowFurtherSelection = new AtomicBoolean(true);

    private final DataSourcePool mDSP;
    /**
     * Single makes select run in exclusive mode, where an entry that already has a positive count
     * is not counted again.
     */
    private SelectionType mSelectionType = SelectionType.Single;

    /**
     * Counters for how often files have been added to or removed from this FileSelection object.
     */
    private final AtomicInteger mAddCounter = new AtomicInteger(1);
    private final AtomicInteger mRemoveCounter = new AtomicInteger(-1);

    /**
     * The thread pool that is used for the FileSelection (e.g. to add or remove files).
     */
    private Executor mFileSelectionAddExecutor;
    /**
     * Deselect tasks run here, apart from the add executor used by select.
     */
    private Executor mFileSelectionRemoveExecutor;


    /**
     * Map that tracks all entries that are selected:<br><br>
     * - Key: the Id of the entry<br>
     * - Value: the amount how often this exact entry has been selected
     */
    final HashMap<Id, RefInt> mSelCurrent;

    /**
     * Map that tracks all directories that are selected:<br><br>
     * - Key the Id of the directory<br>
     * - Value: all child Ids that are selected
     */
    final HashMap<Id, HashSet<Id>> mSelDirectories;

    /**
     * Map that tracks all files that have been selected:<br><br>
     * - Key: the ids that have been selected<br>
     * - Value: the amount how often the entry has been selected.
     */
    private final Map<Id, RefInt> mSelFiles;
    /**
     * When non-null, directory scans in add only list children that match this filter. Deselect
     * lists children without it.
     */
    private DTMimeType.MimeType.Filter mMimeTypeFilter;


    /**
     * The pool is used for every DTO lookup and child query. Each executor receives the matching
     * background tasks.
     */
    public FileSelection(DataSourcePool dsp, Executor fileSelectionAddExecutor, Executor fileSelectionRemoveExecutor) {
        mDSP = dsp;
        mSelCurrent = new HashMap<>();
        mSelDirectories = new HashMap<>();
        // Insertion order is kept, so getSelectedFiles() yields files in the order they were first
        // selected.
        mSelFiles = new LinkedHashMap<>();
        mFileSelectionAddExecutor = fileSelectionAddExecutor;
        mFileSelectionRemoveExecutor = fileSelectionRemoveExecutor;
    }

    /**
     * After destroy() the listener is not stored, but it is still returned to the caller.
     */
    @Override
    public FileSelectionListener registerListener(FileSelectionListener listener) {
        if (!mDestroyed.get()) {
            synchronized (mListenerList) {
                mListenerList.add(listener);
            }
        }
        return listener;
    }

    /**
     * Does nothing after destroy(), since destroy() has already cleared the list.
     */
    @Override
    public void unregisterListener(FileSelectionListener listener) {
        if (!mDestroyed.get()) {
            // listener will be given back to GC
            synchronized (mListenerList) {
                mListenerList.remove(listener);
            }
        }
    }

    /**
     * A null id gives an already failed task that is not tracked for destroy. A blocked selection
     * gives a tracked task with an empty list, and no state changes and no events follow.
     */
    @Override
    public Task<List<DTOContainer>> select(final Id id) {
        if (id == null) {
            return Task.create(Result.err(DSErr.DSChannelErr.createFromOther(new NullPointerException("Id was null"))));
        }

        if (!mAllowFurtherSelection.get()) {
            Task<List<DTOContainer>> cback = Task.create(mFileSelectionAddExecutor, () -> Result.ok(new ArrayList<>(0)));
            mDestroyables.addTask(cback);
            return cback;
        }
        // The selection type is read at call time, so a later setSelectionType does not affect
        // calls already made.
        boolean exclusive = (mSelectionType == SelectionType.Single);
        return add(id, exclusive);
    }

    /**
     * Unlike the single-id select, the list is handed to the list version of add. Its listener
     * dispatch happens from a background completion rather than the main thread.
     */
    @Override
    public Task<List<DTOContainer>> select(final List<Id> list) {
        if (list == null) {
            return Task.create(Result.err(DSErr.DSChannelErr.createFromOther(new NullPointerException("Id was null"))));
        }
        if (!mAllowFurtherSelection.get()) {
            Task<List<DTOContainer>> cback = Task.create(mFileSelectionAddExecutor, () -> Result.ok(new ArrayList<>(0)));
            mDestroyables.addTask(cback);
            return cback;
        }

        boolean exclusive = (mSelectionType == SelectionType.Single);
        return add(list, exclusive);
    }

    /**
     * Updates the predicted count synchronously so has() answers at once, then resolves the entry
     * in the background. The result holds only newly selected files, or a missing container when
     * the lookup fails.
     */
    private Task<List<DTOContainer>> add(final Id entry, final boolean exclusive) {
        mAddCounter.getAndIncrement();

        synchronized (mSelCurrent) {
            RefInt refInt = mSelCurrent.get(entry);
            if (refInt != null) {
                // For example, with count 1 in Single mode the count stays 1, and in Multiple mode
                // it becomes 2. A count of 0 or less is always raised.
                if (!exclusive || refInt.get() <= 0) {
                    // in exclusive mode an already selected entry is not counted again
                    refInt.incrementAfter();
                }

            } else {
                refInt = new RefInt(1);
                mSelCurrent.put(entry, refInt);
            }
        }

        // Listeners learn about the predicted change before the background task has fetched
        // anything.
        dispatchPredictionChanged();
        Task<List<DTOContainer>> cback = Task.create(mFileSelectionAddExecutor, () -> {
            // A task that starts after destroy() or on an interrupted thread returns an
            // Interrupted error with no cause and changes nothing.
            if (!mDestroyed.get() && !Thread.currentThread().isInterrupted()) {
                try {
                    // fetch DTO if present
                    Result<DTO, DSErr> result = DS.get(mDSP, entry);
                    if (result.isOk()) {
                        final DTO entryDTO = result.get();

                        // The entry type decides the branch: a directory is expanded into its
                        // children, and anything else is treated as a single file.
                        DTEntryType.EntryType type = entryDTO.get(DTEntryType.class).get();
                        if (type == DTEntryType.EntryType.Directory) {
                            // update reference counts & remember mapping from uri
                            HashSet<Id> dirFiles = null;
                            // The child set is created before the scan, so even an empty directory
                            // ends up with an entry in mSelDirectories.
                            synchronized (mSelDirectories) {
                                dirFiles = mSelDirectories.get(entry);
                                if (dirFiles == null) {
                                    dirFiles = new HashSet<>();
                                    mSelDirectories.put(entry, dirFiles);
                                }
                            }
                            // scan all children to get DTOs
                            List<DTOContainer> selected = new ArrayList<>();
                            // The same child query is used either through the emulator or directly
                            // on the pool, depending on whether the data source has to emulate it.
                            final DataSourceQueryEmulator emulator = new DataSourceQueryEmulator(mDSP.getDataSource(entry).get(), getListChildrenQuery(entry));
                            Result<List<DTO>, DSErr> dtos;
                            if (emulator.isQueryEmulated()) {
                                // This progress never reports an interruption, so an emulated
                                // listing is not cut short by it.
                                dtos = emulator.queryEntireList(new Progress() {
                                    @Override
                                    public void publishProgress(Object progress) {
                                    }

                                    @Override
                                    public boolean isInterrupted() {
                                        return false;
                                    }
                                }, null);
                            } else {
                                dtos = mDSP.query(entry, getListChildrenQuery(entry));
                            }

                            // A failed listing is not turned into a missing container, unlike a
                            // failed lookup of the entry itself.
                            dtos.assertOk();

                            for (DTO dto : dtos.get()) {
                                DTEntryType.EntryType entryType = dto.get(DTEntryType.class).get();
                                // Only direct non-directory children are selected. Subdirectories
                                // are neither selected nor scanned further.
                                if (entryType != DTEntryType.EntryType.Directory) {
                                    Id dtid = dto.get(DTId.class).get();
                                    synchronized (mSelFiles) {
                                        // Files that are already selected are not added to this
                                        // directory's child set, and they are not reported again
                                        // in the result.
                                        if (!mSelFiles.containsKey(dtid)) {
                                            // remember that a file to old directory is set
                                            // this is used for recursive select and deselect
                                            synchronized (mSelDirectories) {
                                                dirFiles.add(dtid);
                                            }

                                            // remember the selected files and
                                            // increment refcounts
                                            RefInt selRef = mSelFiles.get(dtid);
                                            if (selRef == null) {
                                                selRef = new RefInt(1);
                                                mSelFiles.put(dtid, selRef);
                                            } else {
                                                selRef.incrementAfter();
                                            }

                                            // only add children if new file is added
                                            selected.add(DTOContainer.CreateOk(dto));
                                        }
                                    }

                                    // The predicted count of each file child is updated even when
                                    // the file was already in mSelFiles, following the same
                                    // exclusive rule used for the entry itself.
                                    synchronized (mSelCurrent) {
                                        RefInt refInt = mSelCurrent.get(dtid);
                                        if (refInt != null) {
                                            if (!exclusive || refInt.get() <= 0) {
                                                refInt.incrementAfter();
                                            }
                                        } else {
                                            mSelCurrent.put(dtid, new RefInt(1));
                                        }
                                    }
                                }
                            }

                            // mark the parent directories up the hierarchy as selected
                            final Result<Id, ?> parentId = entryDTO.get(DTParentId.class);
                            // An entry without a parent id skips the upward walk, so no ancestor
                            // is marked.
                            if (parentId.isOk()) {
                                selectRecursivelyUp(parentId.get(), entry);
                            }
                            // The directory DTO itself is not in the result. Only the newly added
                            // child files are.
                            return Result.ok(selected);

                        } else {
                            // For a file, mSelFiles holds the confirmed count, while mSelCurrent
                            // holds the predicted count raised before the task ran.
                            synchronized (mSelFiles) {
                                // update reference counts. return early if already existing
                                RefInt selRef = mSelFiles.get(entry);
                                if (selRef != null) {
                                    // In Single mode with a count of 1, the result is an empty
                                    // list, so no listener event is sent. In Multiple mode the
                                    // count becomes 2 and the DTO is reported again without
                                    // repeating the upward walk.
                                    if (!exclusive || selRef.get() <= 0) {
                                        selRef.incrementAfter();
                                        return wrap(entryDTO);
                                    } else {
                                        return Result.ok(new ArrayList<>(0));
                                    }
                                } else {
                                    mSelFiles.put(entry, new RefInt(1));
                                }
                            }

                            // Only a first-time file selection walks up and marks its ancestors.
                            final Result<Id, ?> parentId = entryDTO.get(DTParentId.class);
                            if (parentId.isOk()) {
                                selectRecursivelyUp(parentId.get(), entry);
                            }
                            return wrap(entryDTO);

                        }
                    } else {
                        // if Failed to get Entry, add a missing to the list
                        return wrap(entry, result.getErr());
                    }
                } catch (InterruptedException e) {
                    // Raised by selectRecursivelyUp when the thread is interrupted or the store
                    // has been destroyed during the walk.
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
                }
            }
            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
        });
        mDestroyables.addTask(cback);

        // Listeners are only told about non-empty results. The returned task carries the same
        // result as the inner task.
        return cback.whenDone(Exec.inMain(), (result) -> {
            if (result.isOk() && result.get().size() > 0) {
                dispatchOnFilesSelected(result.get());
            }
            return result;
        });
    }


    /**
     * Does the same work as the single-id add for each id, in one task, and joins all per-id
     * results into one list. A failed lookup of one id does not stop the others.
     */
    private Task<List<DTOContainer>> add(final List<Id> entries, final boolean exclusive) {
        // update reference counts
        synchronized (mSelCurrent) {
            for (Id dtId : entries) {
                RefInt refInt = mSelCurrent.get(dtId);
                if (refInt != null) {
                    if (!exclusive || refInt.get() <= 0) {
                        // in exclusive mode an already selected entry is not counted again
                        refInt.incrementAfter();
                    }

                } else {
                    refInt = new RefInt(1);
                    mSelCurrent.put(dtId, refInt);
                }
            }
        }

        dispatchPredictionChanged();

        // The destroyed and interrupted check happens once before the loop, not per id.
        // Interruptions inside the loop arrive as InterruptedException from the upward walk.
        Task<List<DTOContainer>> cback = Task.create(mFileSelectionAddExecutor, () -> {
            if (!mDestroyed.get() && !Thread.currentThread().isInterrupted()) {
                try {
                    List<DTOContainer> list = new ArrayList<>();
                    for (final Id id : entries) {
                        List<DTOContainer> selected;
                        // fetch DTO if present
                        Result<DTO, DSErr> result = DS.get(mDSP, id);
                        // A failed lookup adds a missing container for that id to the list;
                        // the other ids are still handled.
                        if (result.isOk()) {
                            final DTO entryDTO = result.get();

                            DTEntryType.EntryType type = entryDTO.get(DTEntryType.class).get();
                            if (type == DTEntryType.EntryType.Directory) {
                                // update reference counts & remember mapping from uri
                                HashSet<Id> dirFiles = null;
                                synchronized (mSelDirectories) {
                                    dirFiles = mSelDirectories.get(id);
                                    if (dirFiles == null) {
                                        dirFiles = new HashSet<>();
                                        mSelDirectories.put(id, dirFiles);
                                    }
                                }
                                // scan all children to get DTOs
                                selected = new ArrayList<>();
                                final DataSourceQueryEmulator emulator = new DataSourceQueryEmulator(mDSP.getDataSource(id).get(), getListChildrenQuery(id));

                                Result<List<DTO>, DSErr> dtos;
                                if (emulator.isQueryEmulated()) {
                                    dtos = emulator.queryEntireList(new Progress() {
                                        @Override
                                        public void publishProgress(Object progress) {
                                        }

                                        @Override
                                        public boolean isInterrupted() {
                                            return false;
                                        }
                                    }, null);
                                } else {
                                    dtos = mDSP.query(id, getListChildrenQuery(id));
                                }

                                dtos.assertOk();

                                for (DTO dto : dtos.get()) {
                                    DTEntryType.EntryType entryType = dto.get(DTEntryType.class).get();
                                    if (entryType != DTEntryType.EntryType.Directory) {
                                        Id dtid = dto.get(DTId.class).get();
                                        synchronized (mSelFiles) {
                                            if (!mSelFiles.containsKey(dtid)) {

                                                // remember that a file to old directory is set
                                                // this is used for recursive select and deselect
                                                synchronized (mSelDirectories) {
                                                    dirFiles.add(dtid);
                                                }


                                                // remember the selected files and
                                                // increment refcounts
                                                RefInt selRef = mSelFiles.get(dtid);
                                                if (selRef == null) {
                                                    selRef = new RefInt(1);
                                                    mSelFiles.put(dtid, selRef);
                                                } else {
                                                    selRef.incrementAfter();
                                                }

                                                // only add children if new file is added
                                                selected.add(DTOContainer.CreateOk(dto));
                                            }
                                        }

                                        synchronized (mSelCurrent) {
                                            RefInt refInt = mSelCurrent.get(dtid);
                                            if (refInt != null) {
                                                if (!exclusive || refInt.get() <= 0) {
                                                    refInt.incrementAfter();
                                                }
                                            } else {
                                                mSelCurrent.put(dtid, new RefInt(1));
                                            }
                                        }
                                    }
                                }

                                // mark the parent directories up the hierarchy as selected
                                final Result<Id, ?> parentId = entryDTO.get(DTParentId.class);
                                if (parentId.isOk()) {
                                    selectRecursivelyUp(parentId.get(), id);
                                }
                                // Only the newly selected child files of each directory are added
                                // to the combined list.
                                list.addAll(selected);

                            } else {
                                synchronized (mSelFiles) {
                                    // update reference counts. return early if already existing
                                    RefInt selRef = mSelFiles.get(id);
                                    // In exclusive mode an already counted file adds nothing to
                                    // the list, and continue skips the upward walk.
                                    if (selRef != null) {
                                        if (!exclusive || selRef.get() <= 0) {
                                            selRef.incrementAfter();
                                            list.add(DTOContainer.CreateOk(entryDTO));
                                        }
                                        continue;

                                    } else {
                                        mSelFiles.put(id, new RefInt(1));
                                    }
                                }

                                final Result<Id, ?> parentId = entryDTO.get(DTParentId.class);
                                if (parentId.isOk()) {
                                    selectRecursivelyUp(parentId.get(), id);
                                }
                                list.add(DTOContainer.CreateOk(entryDTO));
                            }
                        } else {
                            // if Failed to get Entry, add a missing to the list
                            list.addAll(wrap(id, result.getErr()).get());
                        }
                    }
                    // The combined list may be empty, for example when every id was already
                    // selected in Single mode. In that case no listener event is sent.
                    return Result.ok(list);
                } catch (InterruptedException e) {
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
                }

            }
            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
        });
        mDestroyables.addTask(cback);

        // Completes on a background executor instead of the main thread. The listener calls are
        // still posted to the main thread by dispatchOnFilesSelected, and the logged time covers
        // only that posting.
        return cback.whenDone(Exec.inBackground(), (result) -> {
            long timeB = System.currentTimeMillis();
            if (result.isOk() && result.get().size() > 0) {
                dispatchOnFilesSelected(result.get());
            }
            long timeA = System.currentTimeMillis();
            long diff = timeA - timeB;
            LoggerFactory.getLogger(FileSelection.class).info("Time spent in Fileselection (for DispatchFileSelect): " + diff);
            return result;
        });
    }

    /**
     * Shared code to build a list of result to always return a list
     */
    private Result<List<DTOContainer>, DSErr> wrap(DTO dto) {
        List<DTOContainer> res = new ArrayList<>(1);

        res.add(DTOContainer.CreateOk(dto));
        return Result.ok(res);
    }

    /**
     * A failed lookup becomes an ok result that holds one missing container, so callers and
     * listeners see which id could not be resolved.
     */
    private Result<List<DTOContainer>, DSErr> wrap(Id id, Err err) {
        // if Failed to get Entry, add a missing to the list
        List<DTOContainer> res = new ArrayList<>(1);
        res.add(DTOContainer.CreateMissing(id, err));
        return Result.ok(res);
    }

    /**
     * The thread check compares the current thread id with the main looper's thread, so callbacks
     * run in place on the main thread and nowhere else.
     */
    void post(final Runnable runnable) {
        // run directly on the main thread, otherwise post to it
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            // A new Handler bound to the main looper is created for each post, and the runnable
            // runs there later.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    /**
     * mDestroyed is checked when the posted runnable runs, not when it is posted, so events still
     * queued at destroy() are dropped.
     */
    private void dispatchOnFilesSelected(final List<DTOContainer> files) {
        post(() -> {
            if (!mDestroyed.get()) {
                synchronized (mListenerList) {
                    for (FileSelectionListener listener : mListenerList) {

                        listener.onFilesSelected(FileSelection.this, files);
                    }
                }
            }
        });
    }

    private void dispatchOnFilesDeselected(final List<DTOContainer> files) {
        post(() -> {
            if (!mDestroyed.get()) {
                synchronized (mListenerList) {
                    for (FileSelectionListener listener : mListenerList) {

                        listener.onFilesDeselected(FileSelection.this, files);
                    }
                }
            }
        });
    }

    /**
     * Sent after the synchronous count update in select and deselect, before any background work
     * is done.
     */
    private void dispatchPredictionChanged() {
        post(() -> {
            if (!mDestroyed.get()) {
                synchronized (mListenerList) {
                    for (FileSelectionListener listener : mListenerList) {
                        listener.onPredictionChanged(FileSelection.this);
                    }
                }
            }
        });
    }

    /**
     * Receives the ids that were in mSelCurrent before the clear, which include directories and
     * marked ancestors as well as files.
     */
    private void dispatchOnAllFilesDeselected(final List<Id> ids) {
        post(() -> {
            if (!mDestroyed.get()) {
                synchronized (mListenerList) {
                    for (FileSelectionListener listener : mListenerList) {
                        listener.onAllFilesDeselected(FileSelection.this, ids);
                    }
                }
            }
        });
    }


    /**
     * Marks uri as holding selected, then climbs parent by parent until an entry without a parent
     * id is reached. For file f in directory b inside a: call (b, f) gives mSelDirectories[b] =
     * {f}, and then (a, b) gives mSelDirectories[a] = {b}. Each of these directories gets a count
     * of 1.
     */
    private void selectRecursivelyUp(Id uri, Id selected) throws InterruptedException {
        if (Thread.currentThread().isInterrupted() || mDestroyed.get()) {
            throw new InterruptedException();
        }
        synchronized (mSelDirectories) {
            if (mSelDirectories.containsKey(uri)) {
                mSelDirectories.get(uri).add(selected);
            } else {
                HashSet<Id> files = new HashSet<>(10);
                files.add(selected);
                mSelDirectories.put(uri, files);
            }
        }

        synchronized (mSelCurrent) {
            // This replaces any existing count of the ancestor with 1. A directory selected twice
            // in Multiple mode, with count 2, drops back to 1 here.
            mSelCurrent.put(uri, new RefInt(1));
        }

        // If parent is missing, we have reached end of recursion, do not inform further
        if (!getParentId(mDSP, uri).isPresent()) {
            return;
        }

        // Stops when an entry names itself as the step before, which ends the walk instead of
        // repeating the same id.
        if (uri.equals(selected)) {
            return;
        }

        Result<DTO, DSErr> uriDTO = DS.get(mDSP, uri);

        // A lookup error that comes from an interruption is thrown as InterruptedException. Any
        // other error just ends the walk, leaving the ancestors marked so far.
        if (!uriDTO.isOk()) {
            handleInterrupts(uriDTO);
            return;
        }

        final Result<Id, ?> parent = uriDTO.get().get(DTParentId.class);
        if (!parent.isOk()) {
            handleInterrupts(parent);
            return;
        }

        // The current directory becomes the child recorded at the next level up.
        selectRecursivelyUp(parent.get(), uri);
    }


    /**
     * Lowers the predicted count synchronously, then updates confirmed state in the background. An
     * id that is not in mSelCurrent gives an empty completed task with no prediction event and no
     * background work.
     */
    @Override
    public Task<List<DTOContainer>> deselect(final Id entry) {
        if (entry == null) {
            return Task.create(Result.err(DSErr.DSChannelErr.createFromOther(new NullPointerException("Id was null"))));
        }

        mRemoveCounter.getAndDecrement();

        synchronized (mSelCurrent) {
            if (!mSelCurrent.containsKey(entry)) {
                return Task.create(Result.ok(new ArrayList<>(0)));
            }
            RefInt refInt = mSelCurrent.get(entry);
            if (refInt != null) {
                // When the count drops below 1 the id is removed, so has() returns false for it at
                // once.
                refInt.decrementAfter();
                if (refInt.get() < 1) {
                    mSelCurrent.remove(entry);
                }
            }
        }

        dispatchPredictionChanged();
        // Runs on the remove executor, so it is not ordered against add tasks on the other
        // executor.
        Task<List<DTOContainer>> cback = Task.create(mFileSelectionRemoveExecutor, () -> {
            if (!mDestroyed.get() && !Thread.currentThread().isInterrupted()) {
                try {
                    Result<DTO, DSErr> result = DS.get(mDSP, entry);
                    // The entry must still be retrievable. A failed lookup is not wrapped into a
                    // missing container here.
                    result.assertOk();
                    final DTO entryDTO = result.get();

                    DTEntryType.EntryType type = entryDTO.get(DTEntryType.class).get();
                    if (type == DTEntryType.EntryType.Directory) {
                        // scan all children

                        Result<List<DTO>, DSErr> dtos = DS.list(mDSP, entry);

                        // Children are listed with DS.list rather than the filtered query used in
                        // add. Children the filter left out are not in mSelFiles, so they are
                        // skipped by the check below.
                        dtos.assertOk();

                        List<DTOContainer> res = new ArrayList<>();
                        HashSet<Id> dirFiles;
                        // The directory's child set is taken and removed in one locked step, so a
                        // second deselect of the same directory finds no set.
                        synchronized (mSelDirectories) {
                            dirFiles = mSelDirectories.get(entry);
                            // remove directory from map
                            mSelDirectories.remove(entry);
                        }
                        // If the directory has no recorded children, no file is removed, but its
                        // parents are still walked below.
                        if (dirFiles != null && dirFiles.size() > 0) {
                            for (DTO dto : dtos.get()) {
                                DTEntryType.EntryType entryType = dto.get(DTEntryType.class).get();
                                if (entryType != DTEntryType.EntryType.Directory) {
                                    Id dtId = dto.get(DTId.class).get();

                                    synchronized (mSelFiles) {
                                        // A child file is removed from mSelFiles whatever its
                                        // count, so a file selected twice in Multiple mode is
                                        // dropped at once. Only removed files are reported.
                                        if (mSelFiles.containsKey(dtId)) {
                                            // drop the file from the selection
                                            mSelFiles.remove(dtId);
                                            res.add(DTOContainer.CreateOk(dto));
                                        }
                                    }

                                    // The predicted count of each child only drops by one,
                                    // matching the single increment the directory scan gave it.
                                    synchronized (mSelCurrent) {
                                        if (mSelCurrent.containsKey(dtId)) {
                                            RefInt refInt = mSelCurrent.get(dtId);
                                            if (refInt != null) {
                                                refInt.decrementAfter();
                                                if (refInt.get() < 1) {
                                                    mSelCurrent.remove(dtId);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // deselect the parent directories up the hierarchy
                        final Result<Id, ?> parentId = entryDTO.get(DTParentId.class);
                        // Removes this directory from its parent's child set and, through that,
                        // may unmark emptied ancestors.
                        if (parentId.isOk()) {
                            deselectRecursivelyUp(parentId.get(), entry);
                        }
                        return Result.ok(res);
                    } else {

                        // decrement reference count
                        RefInt refInt;
                        // exists records whether the file was confirmed as selected at all. If it
                        // was not, the parents are left untouched.
                        boolean exists = false;
                        synchronized (mSelFiles) {
                            refInt = mSelFiles.get(entry);
                            if (refInt != null) {
                                exists = true;
                                refInt.decrementAfter();
                                // With a remaining count of 1 or more the file stays selected. For
                                // example, count 2 becomes 1 and the walk is skipped, though the
                                // DTO is still returned as the result.
                                if (refInt.get() >= 1) {
                                    return wrap(entryDTO);
                                }
                                mSelFiles.remove(entry);
                            }
                        }

                        // Only a file whose confirmed count has dropped to zero is taken out of
                        // its parent's child set.
                        if (exists) {
                            final Result<Id, ?> parentId = entryDTO.get(DTParentId.class);
                            if (parentId.isOk()) {
                                deselectRecursivelyUp(parentId.get(), entry);
                            }
                        }
                        return wrap(entryDTO);
                    }
                } catch (InterruptedException e) {
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
                }
            }
            return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
        });
        mDestroyables.addTask(cback);

        // Unlike select, listeners are told even when the list is empty, as long as the result is
        // ok.
        return cback.whenDone(Exec.inMain(), (result) -> {
            if (result.isOk() && result.get() != null) {
                dispatchOnFilesDeselected(result.get());

            }
            return result;
        });
    }

    /**
     * Returns an error when the thread is interrupted or the store is destroyed. It reads the VFS
     * cache first and goes to the data source only on a cache miss.
     */
    Result<DTO, DSErr> getDTO(DSHandle dsp, Id uri) {
        if (Thread.currentThread().isInterrupted() || mDestroyed.get()) {
            return Result.err(DSErr.auto(new InterruptedException()));
        }

        Result<DTO, DSErr> dtoResult = DataSourceCache.getDTO(VFS.getCache(), uri);
        if (dtoResult.hasErr()) {
            // An id without a structural parent is never fetched on a miss, so the lookup fails
            // and getParentId treats it as having no parent.
            if (uri.getStructuralParent().isPresent()) {
                dtoResult = DS.get(dsp, uri);
                if (dtoResult.isOk()) {
                    // A fetched DTO is written back to the cache, so the next lookup of the same
                    // id is answered from it.
                    DataSourceCache.putDTO(VFS.getCache(), dtoResult.get());
                }
            }
        }
        return dtoResult;
    }

    /**
     * Gives none when the DTO cannot be obtained, including after interruption or destroy(), or
     * when it has no parent id. The upward walks read none as having reached the top.
     */
    Optional<Id> getParentId(DSHandle dsp, Id uri) {
        Result<DTO, DSErr> res = getDTO(dsp, uri);
        if (res.isOk() && res.get().get(DTParentId.class).isOk()) {
            return Optional.some(res.get().get(DTParentId.class).get());
        } else {
            return Optional.none();
        }
    }

    /**
     * Only directory scans started after this call use the new filter. Single-file selects are
     * never filtered.
     */
    @Override
    public void setFilterMimeType(DTMimeType.MimeType.Filter filter) {
        mMimeTypeFilter = filter;
    }

    /**
     * Builds the child listing query for uri, adding the MIME type of the current filter when one
     * is set.
     */
    private DSQuery.Query getListChildrenQuery(Id uri) {
        if (mMimeTypeFilter != null) {
            return Queries.getMaster(QueryByFilterIdChildrenMimeTypeSortLastModAsc.class).create(DSQuery.ProjectionBuilder.all(), uri, mMimeTypeFilter.getMimeType());
        } else {
            return Queries.getMaster(QueryByFilterIdChildrenSortLastModAsc.class).create(DSQuery.ProjectionBuilder.all(), uri);
        }
    }

    /**
     * Removes selected from uri's child set and unmarks uri only when that set becomes empty, then
     * repeats one level up. With b = {f, g}, deselecting f leaves {g} and stops. Deselecting g
     * then empties b, and the walk goes on to b's parent.
     */
    private void deselectRecursivelyUp(Id uri, Id selected) throws InterruptedException {
        if (Thread.currentThread().isInterrupted() || mDestroyed.get()) {
            throw new InterruptedException();
        }
        synchronized (mSelDirectories) {
            HashSet<Id> files = mSelDirectories.get(uri);

            // once no selected children remain, deselect the directory and its parents
            if (files == null) {
                return;
            }
            // Removing a child that is not in the set changes nothing, and the walk still stops
            // here while other children remain.
            files.remove(selected);
            if (files.size() > 0) {
                return;
            } else {
                mSelDirectories.remove(uri);
            }
        }

        // The whole count is removed, not decremented, because the directory no longer has any
        // selected children.
        synchronized (mSelCurrent) {
            mSelCurrent.remove(uri);
        }

        // If parent is missing, we have reached end of recursion, do not inform further
        if (!getParentId(mDSP, uri).isPresent()) {
            return;
        }

        // stop here if selected and uri are the same
        if (uri.equals(selected)) {
            return;
        }

        Result<DTO, DSErr> uriDTO = DS.get(mDSP, uri);

        if (!uriDTO.isOk()) {
            handleInterrupts(uriDTO);
            return;
        }

        final Result<Id, ?> parent = uriDTO.get().get(DTParentId.class);
        if (!parent.isOk()) {
            handleInterrupts(parent);
            return;
        }
        deselectRecursivelyUp(parent.get(), uri);
    }

    /**
     * Turns an error into InterruptedException when its trace holds an AsyncErr of type
     * Interrupted or Ignored, or an InterruptedException. Other errors return normally, so the
     * caller simply stops its walk.
     */
    private void handleInterrupts(Result<?, ?> result) throws InterruptedException {

        if (Lang.<Boolean>matchTrace(result.getErr(),
                Lang.unmatched(o -> false),
                Lang.is(AsyncErr.class, AsyncErr.AsyncErrType.Interrupted, (AsyncErr e) -> true),
                Lang.is(AsyncErr.class, AsyncErr.AsyncErrType.Ignored, (AsyncErr e) -> true),
                Lang.is(InterruptedException.class, e -> true))) {
            throw new InterruptedException();
        }
    }

    /**
     * Answers from the predicted map, so it is true right after select returns, even before the
     * background task finishes, and also for ancestor directories marked by a walk.
     */
    @Override
    public boolean has(Id selected) {
        if (selected == null) {
            // throws a NullPointerException
            throw null;
        }
        synchronized (mSelCurrent) {
            return mSelCurrent.containsKey(selected);
        }
    }

    /**
     * Affects only select calls made later. Selections already in progress keep running.
     */
    @Override
    public void allowFurtherSelection(boolean fileSelect) {
        mAllowFurtherSelection.set(fileSelect);
    }

    @Override
    public boolean isFurtherSelectionAllowed() {
        return mAllowFurtherSelection.get();
    }

    /**
     * Clears the three maps one after another, each under its own lock, rather than as one atomic
     * step. No event is sent when mSelCurrent was already empty.
     */
    @Override
    public void deselectAll() {
        ArrayList<Id> list;
        synchronized (mSelCurrent) {
            list = new ArrayList<>(mSelCurrent.keySet());
            mSelCurrent.clear();
        }
        synchronized (mSelDirectories) {
            mSelDirectories.clear();
        }
        synchronized (mSelFiles) {
            mSelFiles.clear();
        }

        // Only mSelCurrent decides whether an event is sent, so confirmed files with no predicted
        // entry would be cleared without telling listeners.
        if (list.size() < 1) {
            return;
        }

        dispatchOnAllFilesDeselected(list);

    }

    /**
     * Returns the keys of mSelFiles directly and without a lock, so the set reflects later changes
     * and is read while background tasks may be changing it.
     */
    @Override
    public Set<Id> getSelectedFiles() {
        return mSelFiles.keySet();
    }

    /**
     * Only confirmed files count. A directory marked in mSelCurrent, or a select whose task has
     * not finished, still leaves this true.
     */
    @Override
    public boolean isEmpty() {
        return mSelFiles.isEmpty();
    }

    /**
     * Takes effect for select calls made after it, because each call reads the type once.
     */
    @Override
    public void setSelectionType(SelectionType type) {
        mSelectionType = type;
    }

    @Override
    public SelectionType getSelectionType() {
        return mSelectionType;
    }

    /**
     * Collects the ids of selected files under entry, going down through children that have their
     * own child set in mSelDirectories. With a = {b} and b = {f, g}, the result is [f, g], minus
     * any whose count in mSelCurrent is missing or not positive.
     */
    @Override
    public Task<List<Id>> getSelectedFiles(Id entry) {
        return Task.create(Exec.inLimitedBackground(), () -> {
            Function<List<Id>, Id> listFunction = new Function<List<Id>, Id>() {
                @Override
                public List<Id> apply(Id selId) {
                    ArrayList<Id> selectedIds = new ArrayList<>(16);
                    // A child with its own child set is treated as a directory and expanded. Any
                    // other child counts only through its positive count in mSelCurrent.
                    HashSet<Id> childIds = mSelDirectories.get(selId);
                    if (childIds != null) {
                        for (Id childId : childIds) {
                            HashSet<Id> grandchildIds = mSelDirectories.get(childId);
                            if (grandchildIds != null) {
                                selectedIds.addAll(apply(childId));
                            } else {
                                RefInt refInt = mSelCurrent.get(childId);
                                if (refInt != null) {
                                    if (refInt.get() > 0) {
                                        selectedIds.add(childId);
                                    }
                                }
                            }

                        }
                    }
                    return selectedIds;
                }
            };

            // Both locks are held for the whole traversal, mSelDirectories first. Code that takes
            // them in the other order could deadlock with this task.
            synchronized (mSelDirectories) {
                synchronized (mSelCurrent) {
                    return Result.ok(listFunction.apply(entry));
                }
            }


        });
    }

    /**
     * compareAndSet makes the teardown run only once. Tracked tasks are destroyed and listeners
     * cleared, while the maps keep their contents.
     */
    @Override
    public void destroy() {
        if (mDestroyed.compareAndSet(false, true)) {
            mDestroyables.destroy();
            synchronized (mListenerList) {
                mListenerList.clear();
            }
        }
    }
}
