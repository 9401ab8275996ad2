/*
 * Backs a file-picker list with the children of one data-source folder, loaded page by page
 * through an AsyncDTOIterator on a background executor. The constructor builds a query from the
 * mime filter and the sort order. It also registers an observer that turns Appended, Invalidated,
 * Failed and NoChanges signals into the flat arrays mAllEntries and mAllPreparedObjects on the
 * main thread; getCount, getItem and getView read those arrays. Slots of pages not loaded yet stay
 * null, and showing one from getView asks the iterator for the next page. refresh starts a reload,
 * optionally after requesting feature permissions, and a one-shot RunAfterNextDataEvent runs once
 * the next signal has been handled. Most methods lock the adapter itself, and destroy must run on
 * the main thread to stop the iterator, the pending tasks and any executors the adapter created.
 */
package de.brilaro.android.filepicker;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.model.IAdapterViewSize;
import de.brilaro.android.core.ui.mvw.model.MVAbsAdapter;
import de.brilaro.android.core.utils.Destroyables;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.datasourceviewgetter.Utils;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.core.concurrent.ListeningExecutorService;
import de.brilaro.core.concurrent.MoreExecutors;
import de.brilaro.core.concurrent.NamedThreadFactory;
import de.brilaro.core.log.Log;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.slf4j.LoggerFactory;

import std.Destroyable;
import std.Err;
import std.Lang;
import std.None;
import std.Panic;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.ExecutorService;
import std.concurrent.Scope;
import std.concurrent.Scopes;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeType;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenMimeTypeSortLastModDsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModAsc;
import std.datasource.cts.queries.QueryByFilterIdChildrenSortLastModDsc;

class DTOAdapter extends MVAbsAdapter implements Destroyable, IAdapterId, IAdapterViewSize {
	private final ISourceManager.ISource mSourceOfParentId;
	private final IDataSourceViewGetter<?, ?, ?, ?, ?, Object, Object> mViewGetter;
	/**
	 * Suffixed with a random UUID so each adapter's loading indicator has its own tag, even when
	 * several adapters share one IFilePickerLoadingViewControl.
	 */
	final String REFRESH_DATA_TAG = "REFRESH_DATA_" + UUID.randomUUID().toString();
	/**
	 * One-shot callback: refresh sets it, and it is run and cleared after the next data signal is
	 * handled or after a failed login, so it fires at most once.
	 */
	private RunAfterNextDataEvent mRunAfterNextDataEvent;
	private final ExecutorService mExec;
	/**
	 * True only when the constructor created mExec itself; destroy shuts down only the executors
	 * the adapter owns.
	 */
	private final boolean mDoDestroyExecs;
	private ListeningExecutorService mVideoExecutorService;
	private final boolean mDoDestroyVideoExecutorService;
	private final Scope mScope;
	private final Executor mExecScopedMain;
	private final Destroyables mDestroyables;
	/**
	 * Flat array over the iterator's whole estimated size, indexed by adapter position; slots of
	 * pages not loaded yet hold null. It stays null until the first page arrives, which makes
	 * getCount return 0.
	 */
	private DTO[] mAllEntries;
	private Object[] mAllPreparedObjects;
	private ServicePermissions<?> mServicePermissions;
	private ServicePermissions.Feature[] mPermissions;
	/**
	 * Latest page from the iterator, waiting for updateAllEntries to copy it into mAllEntries; it
	 * is emptied after that copy.
	 */
	private List<DTO> mEntries;
	private Object[] mPreparedObjects;
	private Handler mHandler;
	final IFilePickerLoadingViewControl mLoadingView;
	private final DataSourceAdapterListener mListener;
	private final Id mParentId;
	/**
	 * Prevents asking the iterator for another page while one is pending: getView sets it when it
	 * requests a page, and any data signal clears it. Because it starts true, getView requests no
	 * page before the first signal.
	 */
	private boolean mIsRequestingNext = true;
	private boolean mIsDestroyed = false;
	private boolean mPrepareViewsEnabled = false;
	private final AsyncDTOIterator mIterator;
	private ContextProvider mContextProvider;
	private long mTimeLastRefresh;
	private OnHasFilesChangedListener mOnHasFilesChangedListener;
	/**
	 * Last value sent to mOnHasFilesChangedListener; it stays null until the first report, so the
	 * first computed value is always sent.
	 */
	private Boolean mHasFiles;

	public interface DataSourceAdapterListener {
		void onError(final DTOAdapter adapter, final Err<?> err);
	}



	public DTOAdapter(final ContextProvider contextProvider,
					  final ISourceManager.ISource sourceOfParentId,
					  final IDataSourceViewGetter<View, ?, ?, ?, ?, Object, Object> viewGetter,
					  final Id id,
					  final IFilePickerLoadingViewControl loadingView,
					  final DataSourceAdapterListener listener,
					  final DTMimeType.MimeType.Filter filter,
					  final FilePickerSettings.Sorting sorting
	) {
		// Passes null executors, so this adapter creates its own page and video executors and
		// later shuts them down.
		this(contextProvider, sourceOfParentId, viewGetter, id, loadingView, listener, filter, null, null, sorting);

	}
	public interface OnHasFilesChangedListener {
		void onHasFilesChanged(boolean hasFiles);
	}

	public DTOAdapter(final ContextProvider contextProvider,
					  final ISourceManager.ISource sourceOfParentId,
					  final IDataSourceViewGetter<?, ?, ?, ?, ?, Object, Object> viewGetter,
					  final Id id,
					  final IFilePickerLoadingViewControl loadingView,
					  final DataSourceAdapterListener listener,
					  final DTMimeType.MimeType.Filter filterMimeType,
					  final ExecutorService exec,
					  final ListeningExecutorService videoExecutorService,
					  final FilePickerSettings.Sorting sorting
	) {
		// Fields are set under the adapter's lock because the iterator callbacks registered below
		// lock the same object.
		synchronized (this) {
			if (exec == null) {
				mExec = Exec.newFixedThreadPool(1, "Loading Pages", 1);
				mDoDestroyExecs = true;
			} else {
				mExec = exec;
				mDoDestroyExecs = false;
			}
			if (videoExecutorService == null) {
				// Uses half the available processors, rounded down, with a minimum of one: 8 cores
				// give 4 threads, 3 give 1, and 1 gives 1.
				mVideoExecutorService = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() > 1 ? (Runtime.getRuntime().availableProcessors() / 2) : 1, new NamedThreadFactory("viewVideoThread", 1, false)));
				mDoDestroyVideoExecutorService = true;
			} else {
				mVideoExecutorService = videoExecutorService;
				mDoDestroyVideoExecutorService = false;
			}

			mScope = Scopes.enter(this);
			// Main-thread executor tied to mScope: once destroy leaves the scope, callbacks sent
			// through it are ignored instead of run.
			mExecScopedMain = Exec.inScope(Exec.inMain(), Exec.WhenOutOfScope.Ignore, mScope);
			mDestroyables = new Destroyables();
			mSourceOfParentId = sourceOfParentId;
			mViewGetter = viewGetter;
			mEntries = Collections.emptyList();
			mIsRequestingNext = true;
			mHandler = new Handler(Looper.getMainLooper());
			mParentId = id;
			mLoadingView = loadingView;
			mListener = listener;
			mContextProvider = contextProvider;


			// Combines the caller's filter with the source's. With no filter passed, it uses the
			// source's filter, or null if the source has none. With both present, it uses their
			// conjunction; otherwise it uses the caller's filter alone.
			final DTMimeType.MimeType.Filter effectiveFilter;
			if (filterMimeType == null) {
				effectiveFilter = sourceOfParentId.getFilterMimeType().asNullable();
			} else if (sourceOfParentId.getFilterMimeType().isPresent()) {
				effectiveFilter = filterMimeType.and(sourceOfParentId.getFilterMimeType().get());
			} else {
				effectiveFilter = filterMimeType;
			}

			final DTMimeType.MimeType mimeType;
			if(effectiveFilter == null){
				mimeType = null;
			} else {
				mimeType = effectiveFilter.getMimeType();
			}

			// Picks one of six queries: with or without a mime-type restriction, crossed with
			// ascending last-modified, unsorted, or descending. Any sorting other than the first
			// two, null included, falls to descending.
			DSQuery.Query query =
					effectiveFilter == null ?
							(sorting == FilePickerSettings.Sorting.LastModifiedAscedning ?
									Queries.getMaster(QueryByFilterIdChildrenSortLastModAsc.class).create(DSQuery.ProjectionBuilder.all(), id) :
									sorting == FilePickerSettings.Sorting.DoNotSortByLastModified ?
											Queries.getMaster(QueryByFilterIdChildren.class).create(DSQuery.ProjectionBuilder.all(), id) :
											Queries.getMaster(QueryByFilterIdChildrenSortLastModDsc.class).create(DSQuery.ProjectionBuilder.all(), id)) :
							(sorting == FilePickerSettings.Sorting.LastModifiedAscedning ?
									Queries.getMaster(QueryByFilterIdChildrenMimeTypeSortLastModAsc.class).create(DSQuery.ProjectionBuilder.all(), id, mimeType) :
									sorting == FilePickerSettings.Sorting.DoNotSortByLastModified ?
											Queries.getMaster(QueryByFilterIdChildrenMimeType.class).create(DSQuery.ProjectionBuilder.all(), id, mimeType) :
											Queries.getMaster(QueryByFilterIdChildrenMimeTypeSortLastModDsc.class).create(DSQuery.ProjectionBuilder.all(), id, mimeType));



			mIterator = new AsyncDTOIterator(mExec, mSourceOfParentId.getDataSource(), query);

			// If the data source can't take the additional request size, the exception is printed
			// and loading goes on without that setting.
			try {
				mIterator.setRequestAdditionalSize(100);
			} catch (IAsyncDTOIterator.UnsupportedByDataSourceException e) {
				e.printStackTrace();
			}
			// Progress updates are forwarded through mHandler to the main thread and shown only
			// while this adapter's loading tag is enabled.
			mIterator.setProgressCallback((progress, processedDTOs) -> {
				synchronized (DTOAdapter.this) {
					if (null != mLoadingView) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG))
									mLoadingView.setProgress(REFRESH_DATA_TAG, progress, processedDTOs);
							}
						});
					}
				}
			});
			mIterator.registerDataSetObserver(dataSetChangedSignal -> {
				synchronized (DTOAdapter.this) {
					// After destroy, the signal's data is dropped and only the loading indicator
					// is turned off.
					if (mIsDestroyed) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								synchronized (DTOAdapter.this) {
									if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
										mLoadingView.disableLoading(REFRESH_DATA_TAG);
									}
								}
							}
						});
						return;
					}

					// Any signal ends the pending page request, so getView may ask for the next
					// page again.
					mIsRequestingNext = false;
					switch (dataSetChangedSignal.getType()) {
						case Appended:
							// Preparation runs in the background, and its result is applied on the
							// main thread, where updateAllEntries asserts it runs.
							prepareEntries(dataSetChangedSignal.getEntries().get()) //
									.whenDone(Exec.inMain(), result -> {
										synchronized (DTOAdapter.this) {
											logTimer("appended");
											if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
												mLoadingView.disableLoading(REFRESH_DATA_TAG);
											}
											// Checked again because destroy may have run while
											// preparation was in progress.
											if (mIsDestroyed) {
												return Result.none();
											}
											if (result.isOk()) {
												mPreparedObjects = result.get();
											} else {
												// Failed preparation leaves every slot empty, as with preparation off.
												mPreparedObjects = new Object[dataSetChangedSignal.getEntries().get().size()];
											}
											mEntries = dataSetChangedSignal.getEntries().get();
											// mEntries and mPreparedObjects must both hold this
											// page before updateAllEntries copies them by the same
											// index.
											updateAllEntries();
											DTOAdapter.this.notifyDataSetAdded();
											if (mRunAfterNextDataEvent != null) {
												mRunAfterNextDataEvent.run(dataSetChangedSignal.getType());
												mRunAfterNextDataEvent = null;
											}
										}
										return Result.none();
									});
							break;
						case Failed:
							// Authentication or permission failures trigger the source's login;
							// other errors go straight to the listener.
							if (dataSetChangedSignal.getEntries().getErr().getType() == DSErr.DSErrType.AuthenticationDenied || dataSetChangedSignal.getEntries().getErr().getType() == DSErr.DSErrType.PermissionDenied) {
								final Task<Void> loginTask = mSourceOfParentId.login(mContextProvider);
								// Registered with mDestroyables, so destroy also reaches the
								// pending login task.
								mDestroyables.addTask(loginTask);
								loginTask.whenDone(mExecScopedMain, result -> {
									synchronized (DTOAdapter.this) {
										if (result.hasErr()) {
											// An interrupted login is reported as
											// AuthenticationDenied wrapping the cause; any other
											// failure is reported as is.
											Lang.matchTrace(result.getErr(), //
													Lang.unmatched(s -> dispatchErrListener(result.getErr())), //
													Lang.isInterrupt(s -> dispatchErrListener(new DSErr(DSErr.DSErrType.AuthenticationDenied, result.getErr()))) //
											);
											if (mRunAfterNextDataEvent != null) {
												mRunAfterNextDataEvent.run(dataSetChangedSignal.getType());
												mRunAfterNextDataEvent = null;
											}
										} else {
											// After a successful login, a PermissionDenied is
											// still reported and ends the wait. An
											// AuthenticationDenied is retried through refresh,
											// which passes the pending callback on so it runs
											// after the retried load.
											if (dataSetChangedSignal.getEntries().getErr().getType() == DSErr.DSErrType.PermissionDenied) {
												dispatchErrListener(dataSetChangedSignal.getEntries().getErr());
												if (mRunAfterNextDataEvent != null) {
													mRunAfterNextDataEvent.run(dataSetChangedSignal.getType());
													mRunAfterNextDataEvent = null;
												}
											}else {
												refresh(mRunAfterNextDataEvent);
											}
										}
										return Result.none();
									}
								}).logErr();
							} else {
								dispatchErrListener(dataSetChangedSignal.getEntries().getErr());
								if (mRunAfterNextDataEvent != null) {
									mRunAfterNextDataEvent.run(dataSetChangedSignal.getType());
									mRunAfterNextDataEvent = null;
								}
							}
							// Posted for every failure, the login path included, so the indicator
							// goes off without waiting for the login result.
							mHandler.post(() -> {
								synchronized (DTOAdapter.this) {
									if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
										mLoadingView.disableLoading(REFRESH_DATA_TAG);
									}
								}
							});
							break;
						// Same path as Appended, except the adapter signals a full change instead
						// of an addition.
						case Invalidated:
							prepareEntries(dataSetChangedSignal.getEntries().get()) //
									.whenDone(Exec.inMain(), result -> {
										synchronized (DTOAdapter.this) {
											logTimer("invalidated");
											if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
												mLoadingView.disableLoading(REFRESH_DATA_TAG);
											}
											if (mIsDestroyed) {
												return Result.none();
											}

											if (result.isOk()) {
												mPreparedObjects = result.get();
											} else {
												// Failed preparation leaves every slot empty, as with preparation off.
												mPreparedObjects = new Object[dataSetChangedSignal.getEntries().get().size()];
											}
											mEntries = dataSetChangedSignal.getEntries().get();
											updateAllEntries();
											DTOAdapter.this.notifyDataSetChanged();
											if (mRunAfterNextDataEvent != null) {
												mRunAfterNextDataEvent.run(dataSetChangedSignal.getType());
												mRunAfterNextDataEvent = null;
											}
										}
										return Result.none();
									});
							break;
						// There is nothing new to copy, so only the indicator and the pending
						// callback are handled, on the main thread.
						case NoChanges:
							mHandler.post(() -> {
								synchronized (DTOAdapter.this) {
									if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
										mLoadingView.disableLoading(REFRESH_DATA_TAG);
									}
									if (mIsDestroyed) {
										return;
									}
									if (mRunAfterNextDataEvent != null) {
										mRunAfterNextDataEvent.run(dataSetChangedSignal.getType());
										mRunAfterNextDataEvent = null;
									}
								}
							});
							break;
						default:
							// Any signal type not handled above throws a Panic on the notifying
							// thread.
							throw new Panic("implement me " + dataSetChangedSignal.getType());
					}
				}
			});
		}
	}

	private void logTimer(final String event) {
		// Gives the seconds since the last refresh with two decimals; for example, 1530 ms gives
		// 1.53.
		final String diff = String.format("%.2f", ((float) (System.currentTimeMillis() - mTimeLastRefresh) / 1000f));
		Log.d(DTOAdapter.class, "### DTOAdatper Time " + event + " after last refresh: " + diff);
	}

	/**
	 * Returns a background task yielding one slot per DTO, in the same order. With preparation
	 * off, every slot is null. With it on, image and video entries get an object from the view
	 * getter, other types stay null, and an entry whose preparation throws is logged and left
	 * null. An interrupt ends the task with an Interrupted error, and callers handle that like any
	 * failed preparation.
	 */
	private Task<Object[]> prepareEntries(final List<DTO> dtos) {
		final Task<Object[]> res = Task.create(Exec.inLimitedBackground(), () -> {
			Object[] preparedObjects = new Object[dtos.size()];

			if (mPrepareViewsEnabled) {

			for (int i = 0; i < dtos.size(); i++) {
				if (Thread.interrupted()) {
					return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted));
				}
				final DTO entry = dtos.get(i);

				final IDataSourceViewGetter.ViewType viewType = Utils.getItemViewTypeEnum(entry);
				try {
					if (viewType == IDataSourceViewGetter.ViewType.Image) {
						preparedObjects[i] = mViewGetter.prepareImageObject(i, entry);
					} else if (viewType == IDataSourceViewGetter.ViewType.Video) {
						preparedObjects[i] = mViewGetter.prepareVideoObject(i, entry);
					}
				} catch (final Throwable e) {
					Log.e(DTOAdapter.class, "Error during preparing entity: " + entry.toString(), e);
				}

			}
			}
			return Result.ok(preparedObjects);
		});
		res.logErr();
		return res;
	}

	/**
	 * Returns None so it can serve as a value-returning arm in Lang.matchTrace.
	 */
	private synchronized None dispatchErrListener(final Err<?> err) {
		mListener.onError(this, err);
		return None.NIL;
	}

	public synchronized Id getParentId() {
		return mParentId;
	}

	public ISourceManager.ISource getSourceOfParentId() {
		return mSourceOfParentId;
	}

	/**
	 * Copies the latest page into the flat arrays at the iterator's estimated position. For
	 * example, a total estimate of 250 with 100 entries before this page puts a 50-entry page into
	 * slots 100 to 149. When the arrays are new or the total estimate has changed, fresh arrays of
	 * the new size are made and the page is written from slot 0, dropping earlier pages.
	 */
	private synchronized void updateAllEntries() {
		Exec.assertMainThread();
		int offset = (int) mIterator.getEstimatedSizeTillFirst();
		final int totalEstiamte = (int) mIterator.getEstimatedSizeTotal();
		//we assume totalestimate to be stable, as long as it does not change and is not the first time...
		if (mAllEntries == null || totalEstiamte != mAllEntries.length) {
			offset = 0;
			mAllEntries = new DTO[totalEstiamte];
			mAllPreparedObjects = new Object[totalEstiamte];
		}

		int i = offset;
		for (int src = 0; src < mEntries.size(); src++, i++) {
			mAllEntries[i] = mEntries.get(src);
			mAllPreparedObjects[i] = mPreparedObjects[src];
		}
		// clear empties the very list the signal delivered, since mEntries refers to it.
		mEntries.clear();
		mPreparedObjects = null;

		// Reports only real changes: the first result, then each switch between having and not
		// having a Regular entry.
		if (mOnHasFilesChangedListener != null) {
			boolean hasFiles = false;
			for (DTO dto : mAllEntries) {
				// slots of pages not loaded yet are still empty
				if (dto != null && dto.get(DTEntryType.class).get() == DTEntryType.EntryType.Regular) {
					hasFiles = true;
					break;
				}
			}
			if (mHasFiles != null && mHasFiles == hasFiles) {
				return;
			}
			mHasFiles = hasFiles;
			mOnHasFilesChangedListener.onHasFilesChanged(hasFiles);
		}
	}

	/**
	 * Only stores the features; refresh requests them each time it runs.
	 */
	public synchronized void requireFeatures(final ServicePermissions<?> servicePermissions, final ServicePermissions.Feature... features) {
		mServicePermissions = servicePermissions;
		mPermissions = features;
	}

	/**
	 * Starts a reload. A null event leaves any pending callback in place, so a retry can pass
	 * mRunAfterNextDataEvent through without losing it.
	 */
	public synchronized void refresh(final RunAfterNextDataEvent event) {
		mTimeLastRefresh = System.currentTimeMillis();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
				mLoadingView.enabledLoading(REFRESH_DATA_TAG, true, true);
			}
		});
		if (event != null) {
			mRunAfterNextDataEvent = event;
		}

		// Each granted feature issues its own requestRefresh, so two granted features mean two
		// refresh requests; a denied one is only logged.
		if (mServicePermissions != null) {
			for (ServicePermissions.Feature feature : mPermissions) {
				final Task<ServicePermissions.Feature> task = mServicePermissions.request(feature);
				mDestroyables.addTask(task);
				task.whenDone(mExecScopedMain, result -> {
					synchronized (DTOAdapter.this) {
						if (result.isOk()) {
							mIterator.requestRefresh();
						} else {
							LoggerFactory.getLogger(getClass()).warn("permissions denied by user or system " + feature);
						}
					}
					return Result.none();
				});
			}
		} else {
			mIterator.requestRefresh();
		}
	}

	@Override
	public synchronized int getCount() {
		// Before the first page there is nothing to show; afterwards the count is the whole
		// estimated size, including slots not loaded yet.
		if (mAllEntries == null) return 0;
		return mAllEntries.length;
	}

	@Override
	public synchronized DTO getItem(int i) {
		if (mIsDestroyed) {
			throw new IllegalStateException("Already destroyed");
		}
		// Returns null for a slot whose page hasn't arrived.
		return mAllEntries[i];
	}

	private synchronized Object getPreparedObject(int i) {
		return mAllPreparedObjects[i];
	}

	@Override
	public synchronized long getItemId(int i) {
		// Unloaded slots get -i; loaded ones get the position plus the iterator's estimated count
		// before its first entry.
		if (getItem(i) == null) {
			return -i;
		} else {
			return i + mIterator.getEstimatedSizeTillFirst();
		}
	}

	@Override
	public synchronized View getView(int i, View convertView, ViewGroup parent) {
		View result;
		checkDestroyed();
		final IDataSourceViewGetter.ViewType itemType = getItemViewTypeEnum(i);

		DTO entry = getItem(i);
		final Object preparedObject = getPreparedObject(i);
		switch (itemType) {
			case LoadingPage:
				// Showing a loading slot requests the next page, at most once per pending request;
				// the flag is cleared when the iterator signals.
				if (!mIsRequestingNext) {
					mIsRequestingNext = true;
					mHandler.post(mIterator::requestNext);
				}
				result = mViewGetter.getViewLoadingPage(convertView, parent, false);
				break;
			case Folder:
				result = mViewGetter.getViewDirectory(i, entry, convertView, parent, false, mVideoExecutorService);
				break;
			case Image:
				result = mViewGetter.getViewImage(i, DTOContainer.CreateOk(entry), convertView, parent, false, preparedObject);
				break;
			case Video:
				result = mViewGetter.getViewVideo(i, entry, convertView, parent, false, mVideoExecutorService, preparedObject);
				break;
			default:
				result = mViewGetter.getViewRegular(i, entry, convertView, parent, false);
		}
		return result;
	}

	/**
	 * Same dispatch as getView with the last flag set, but it never requests the next page.
	 */
	@Override
	public synchronized View getSize(int position, View convertView, ViewGroup parent) {
		View result;
		checkDestroyed();
		final IDataSourceViewGetter.ViewType itemTypeEnum = getItemViewTypeEnum(position);
		final Object preparedObject = getPreparedObject(position);
		switch (itemTypeEnum) {
			case LoadingPage:
				result = mViewGetter.getViewLoadingPage(convertView, parent, true);
				break;
			case Folder:
				result = mViewGetter.getViewDirectory(position, getItem(position), convertView, parent, true, mVideoExecutorService);
				break;
			case Image:
				result = mViewGetter.getViewImage(position, DTOContainer.CreateOk(getItem(position)), convertView, parent, true, preparedObject);
				break;
			case Video:
				result = mViewGetter.getViewVideo(position, getItem(position), convertView, parent, true, mVideoExecutorService, preparedObject);
				break;
			default:
				result = mViewGetter.getViewRegular(position, getItem(position), convertView, parent, true);
		}
		return result;
	}

	@Override
	public synchronized int getItemViewType(int i) {
		checkDestroyed();
		// Returns -1 for positions past the end and for loading slots; Android adapter views treat
		// -1 as a type whose views are not recycled.
		if (i >= getCount()) {
			return -1;
		}
		final IDataSourceViewGetter.ViewType viewType = getItemViewTypeEnum(i);
		if (viewType == IDataSourceViewGetter.ViewType.LoadingPage) {
			return -1;
		}
		return viewType.ordinal();
	}

	private synchronized IDataSourceViewGetter.ViewType getItemViewTypeEnum(final int i) {
		return Utils.getItemViewTypeEnum(getItem(i));
	}

	/**
	 * Counts every ViewType, LoadingPage included, though getItemViewType never returns that
	 * ordinal.
	 */
	@Override
	public synchronized int getViewTypeCount() {
		return IDataSourceViewGetter.ViewType.values().length;
	}

	@Override
	protected void finalize() throws Throwable {
		if (!mIsDestroyed) {
			Log.d(DTOAdapter.class, "I'm being finalized and was not destroy'd properly!!!");
		}
		super.finalize();
	}

	synchronized void checkDestroyed() {
		if (mIsDestroyed) {
			throw new IllegalStateException("Already destroyed");
		}
	}

	@Override
	public synchronized void destroy() {
		Exec.assertMainThread();
		if (mIsDestroyed) {
			return;
		}
		mIsDestroyed = true;
		mDestroyables.destroy();
		mIterator.destroy();
		mEntries.clear();
		if (mLoadingView.isLoadingEnabled(REFRESH_DATA_TAG)) {
			mLoadingView.disableLoading(REFRESH_DATA_TAG);
		}
		mAllEntries = null;
		if (mDoDestroyExecs) {
			mExec.shutdown();
		}
		if (mDoDestroyVideoExecutorService) {
			mVideoExecutorService.shutdown();
		}
		// Leaving the scope makes mExecScopedMain drop any login or permission callbacks still
		// queued.
		Scopes.leave(mScope);
	}

	@Override
	public synchronized Result<Id, DSErr> getId(int i) {
		// An unloaded slot reports ResourceNotFound instead of an id.
		if (getItem(i) == null) {
			return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
		} else {
			return getItem(i).get(DTId.class);
		}
	}

	public interface RunAfterNextDataEvent {
		void run(IAsyncDTOIterator.DataSetChangedSignal type);
	}

	public synchronized void setOnHasFilesChangedListener(OnHasFilesChangedListener listener) {
		mOnHasFilesChangedListener = listener;
	}

	/**
	 * Affects only pages prepared after the call; arrays already built are not redone.
	 */
	public synchronized void setPrepareViewsEnabled(boolean enablePrepareViews) {
		mPrepareViewsEnabled = enablePrepareViews;
	}
}
