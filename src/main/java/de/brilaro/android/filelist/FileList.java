/*
 * Keeps a growing list of entries, loaded in the background from ids through the source manager.
 * setFiles first reserves a null slot for each id, then forks parallel jobs that fill the slots.
 * getDTO blocks on the list's monitor until its slot is filled. The jobs wake waiters with
 * notifyAll and notify listeners once per batch of completed loads. The same monitor guards the
 * items, the listeners and this wait/notify handshake.
 */
package de.brilaro.android.filelist;

import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.lang.InterruptedRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import std.None;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.Id;

public class FileList implements IFileList {

	/**
	 * The completion counter must exceed this before a batch is flushed, so with 30 the first
	 * flush happens after the 31st load.
	 */
	private int                           mPageSize  = 30;
	/**
	 * A null entry marks a slot that setFiles has reserved but not yet filled.
	 */
	protected List<DTOContainer> mItems     = new ArrayList<DTOContainer>();
	private final List<FileListListener>  mListeners = new ArrayList<FileListListener>();
	ThreadGroup                           mAdders;


	public FileList() {
		this.mAdders = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), toString());
		// Replaces the first loaded entry with the expected id by the first DTO of the alternative
		// list.
		SM.get().registerOnAlternativeDTOFoundListener((expectedId, dtoNew) -> updateItem(expectedId, dtoNew.get(0)));
	}

	public FileList(final List<Id> ids) {
		this();
		setFiles(ids);
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return mItems.size();
		}
	}

	@Override
	public synchronized DTOContainer getDTO(final int position) {
		// blocks until the entry has been loaded
		while (true) {
			// ArrayList.get throws for an out-of-range position instead of waiting.
			final DTOContainer dto = mItems.get(position);
			if (dto != null) {
				return dto;
			}
			try {
				// Releases the monitor so loader jobs can fill slots; batch flushes and updateItem
				// wake it.
				wait();
			} catch(final InterruptedException e) {
				throw new InterruptedRuntimeException(e);
			}
		}
	}

	@Override
	public synchronized boolean isEntryReady(final int position) {
		return position < mItems.size() && mItems.get(position) != null;
	}


	public synchronized Task<None> setFiles(final List<Id> ids) {
		final Task.SettableTask<None> task = Task.SettableTask.create();
		// New ids go after the existing entries: with 5 items and 3 ids, the jobs fill slots 5 to
		// 7.
		final int offset = mItems.size();
		for(int i = 0; i < ids.size(); i++) {
			mItems.add(null);
		}
		Forked.forkInto(mAdders, () -> {
			try {
				final AtomicInteger count = new AtomicInteger();
				final List<Forked.Job> jobs = new ArrayList<Forked.Job>(ids.size());
				for(int i = 0; i < ids.size(); i++) {
					final int index = i;
					jobs.add(() -> {
						try {
							Interrupt.check();
							final Id id = ids.get(index);
							final Result<DTO, DSErr> dtoResult = SM.getDTO(id);
							final DTOContainer item;
							if (dtoResult.isOk()) {
								item = DTOContainer.CreateOk(dtoResult.get());
							} else {
								item = DTOContainer.CreateMissing(id, dtoResult.getErr());
							}
							synchronized (FileList.this) {
								mItems.set(offset + index, item);
							}
							// Locking the counter lets only one job cross the threshold and reset
							// it per batch.
							synchronized (count) {
								if (count.incrementAndGet() > mPageSize) {
									synchronized (FileList.this) {
										FileList.this.notifyAll();
										dispatchOnListChanged();
									}
									count.set(0);
								}
							}
						} catch(final InterruptedException e) {
							// this is fine
						}
					});
				}

				Forked.forked(jobs,  Runtime.getRuntime().availableProcessors());
				// Flushes the last partial batch: with 40 ids, the 31st load flushes and resets
				// the counter, and the remaining 9 are flushed here.
				if (count.get() != 0) {
					synchronized (FileList.this) {
						FileList.this.notifyAll();
						dispatchOnListChanged();
					}
				}
				task.set(Result.none());
			} catch(final Throwable t) {
				// An interruption anywhere in the cause chain marks the task interrupted; any
				// other failure completes it with a Failed error.
				if (Interrupt.traceContainsInterrupt(t)) {
					task.interrupt();
				} else {
					task.set(Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, t)));
				}
			}
		});
		return task;
	}


	public synchronized boolean updateItem(final Id expectedId, final DTO dtoNew) {
		final int len = mItems.size();
		for(int i = 0; i < len; i++) {
			// Skips unloaded slots and replaces only the first match; it wakes waiters but does
			// not call listeners.
			if (mItems.get(i) != null && mItems.get(i).getId().equals(expectedId)) {
				mItems.set(i, DTOContainer.CreateOk(dtoNew));
				notifyAll();
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized FileListListener registerListener(final FileListListener listener) {
		mListeners.add(listener);
		return listener;
	}

	@Override
	public synchronized void clearListener() {
		mListeners.clear();
	}

	/**
	 * setFiles calls this while holding the list's monitor, so listeners run under that lock.
	 */
	protected void dispatchOnListChanged() {
		for(final FileListListener l : mListeners) {
			l.onListChanged();
		}
	}

}
