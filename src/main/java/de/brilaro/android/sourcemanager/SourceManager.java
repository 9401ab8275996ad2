package de.brilaro.android.sourcemanager;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import de.brilaro.android.core.R;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;

import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * The sources of photos of the app. It keeps the sources, the pool of their data sources and a
 * cache of the entries read through it, and fixes read errors: a source that denies access is
 * logged in to, an entry that is gone is searched for among the entries read before.
 */
public class SourceManager implements ISourceManager {

    private static final SourceManager sInstance = new SourceManager();

    private final DataSourcePool mPool = DataSourcePool.create();
    private final List<ISource> mSources = new CopyOnWriteArrayList<>();
    private final List<OnErrFixedListener> mErrFixedListeners = new CopyOnWriteArrayList<>();
    private final List<OnAlternativeDTOFoundListener> mAlternativeListeners = new CopyOnWriteArrayList<>();
    private final Map<Id, DTO> mDTOCache = new ConcurrentHashMap<>();

    protected SourceManager() {
    }

    public static SourceManager get() {
        return sInstance;
    }

    /**
     * @return the pool of the data sources of all sources (and of what else the app adds)
     */
    public static DataSourcePool getDSP() {
        return sInstance.mPool;
    }

    @Override
    public Optional<ISource> getSourceBySourceId(String sourceId) {
        for (ISource source : mSources) {
            if (source.getId().equals(sourceId)) {
                return Optional.some(source);
            }
        }
        return Optional.none();
    }

    @Override
    public Optional<ISource> guessSourceByDataSourceId(String dataSourceId) {
        for (ISource source : mSources) {
            if (source.getDataSource() != null && source.getDataSource().getId().equals(dataSourceId)) {
                return Optional.some(source);
            }
        }
        return Optional.none();
    }

    @Override
    public synchronized void addSource(ISource source) {
        final Optional<ISource> old = getSourceBySourceId(source.getId());
        if (old.isPresent()) {
            mSources.remove(old.get());
        }
        mSources.add(source);
        if (source.getDataSource() != null && !mPool.getDataSource(source.getDataSource().getId()).isPresent()) {
            mPool.add(source.getDataSource());
        }
    }

    @Override
    public List<ISource> getSources() {
        return new ArrayList<>(mSources);
    }

    @Override
    public void registerOnDSErrFixed(OnErrFixedListener listener) {
        mErrFixedListeners.add(listener);
    }

    @Override
    public void registerOnAlternativeDTOFoundListener(OnAlternativeDTOFoundListener listener) {
        mAlternativeListeners.add(listener);
    }

    @Override
    public void unregisterListener(Object listener) {
        mErrFixedListeners.remove(listener);
        mAlternativeListeners.remove(listener);
    }

    // ------------------------------------------------------------------ reading entries

    /**
     * Reads the entry from the pool, or from the cache when it was read before.
     */
    Result<DTO, DSErr> getDTO(Id id) {
        final DTO cached = mDTOCache.get(id);
        if (cached != null) {
            return Result.ok(cached);
        }
        final Result<DTO, DSErr> result = DS.get(mPool, id);
        if (result.isOk()) {
            mDTOCache.put(id, result.get());
        }
        return result;
    }

    /**
     * Reads the entry; a source denying access is logged in to and asked again, and an entry that
     * is not found is searched for among the entries read before (if the settings allow).
     */
    Task<DTO> ensureDTO(ContextProvider contextProvider, Id id, ErrHandlerSettings settings) {
        return Task.create(Exec.inBackground(), () -> {
            if (settings.isUseDTOCache()) {
                final DTO cached = mDTOCache.get(id);
                if (cached != null) {
                    return Result.ok(cached);
                }
            }
            Result<DTO, DSErr> result = DS.get(mPool, id);
            if (result.hasErr() && isAccessError(result.getErr())) {
                final Optional<ISource> source = guessSourceByDataSourceId(id.getDataSourceId());
                if (source.isPresent() && source.get().login(contextProvider).await().isOk()) {
                    final DSErr err = result.getErr();
                    result = DS.get(mPool, id);
                    if (result.isOk()) {
                        notifyErrFixed(id, result.get(), err);
                    }
                }
            }
            if (result.hasErr() && result.getErr().getType() == DSErr.DSErrType.ResourceNotFound && settings.isSearchForAlternativePath()) {
                final List<DTO> found = findAlternatives(id);
                if (!found.isEmpty()) {
                    for (OnAlternativeDTOFoundListener l : mAlternativeListeners) {
                        l.onAlternativeDTOFound(id, found);
                    }
                    return Result.ok(found.get(0));
                }
            }
            if (result.isOk()) {
                mDTOCache.put(id, result.get());
                return Result.ok(result.get());
            }
            return AsyncErr.failed(result.getErr());
        });
    }

    private static boolean isAccessError(DSErr err) {
        return err.getType() == DSErr.DSErrType.AuthenticationDenied || err.getType() == DSErr.DSErrType.PermissionDenied;
    }

    /**
     * @return the entries read before under another id with the same name (last segment)
     */
    private List<DTO> findAlternatives(Id id) {
        final List<DTO> found = new ArrayList<>();
        if (id.getSegmentCount() == 0) {
            return found;
        }
        final String name = id.getLastSegment();
        for (Map.Entry<Id, DTO> e : mDTOCache.entrySet()) {
            final Id other = e.getKey();
            if (!other.equals(id) && other.getSegmentCount() > 0 && name.equals(other.getLastSegment())) {
                found.add(e.getValue());
            }
        }
        return found;
    }

    private void notifyErrFixed(Id id, DTO dto, DSErr err) {
        mDTOCache.put(id, dto);
        for (OnErrFixedListener l : mErrFixedListeners) {
            l.onErrFixed(id, dto, err);
        }
    }

    @Override
    public Task<IErrorHandler> getErrHandler(ContextProvider contextProvider, Id id, Throwable error) {
        return Task.create(Exec.inBackground(), () -> {
            final Optional<ISource> source = id == null ? Optional.none() : guessSourceByDataSourceId(id.getDataSourceId());
            if (!source.isPresent()) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "no source for " + id));
            }
            final IErrorHandler handler = onDone -> main.run(() -> {
                final Context ctx = contextProvider.getContext();
                Dlg.buildMessage(ctx)
                        .setTitle(R.string.say_error)
                        .setMessage(Dlg.isConnectionError(error)
                                ? ctx.getString(R.string.error_nointernet_problem_is_service, ctx.getString(source.get().getTitleStringId()))
                                : Dlg.describe(ctx, error))
                        .addButton(R.string.retry, dialog -> {
                            dialog.dismiss();
                            source.get().login(contextProvider).whenDone(Exec.inBackground(), r -> {
                                if (r.isOk()) {
                                    final Result<DTO, DSErr> dto = DS.get(mPool, id);
                                    if (dto.isOk()) {
                                        notifyErrFixed(id, dto.get(), null);
                                    }
                                }
                                onDone.run();
                                return Result.none();
                            });
                        })
                        .addButtonCancel(dialog -> {
                            dialog.dismiss();
                            onDone.run();
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            });
            return Result.ok(handler);
        });
    }

    // ------------------------------------------------------------------ settings

    public static void showSettingsDialog(ContextProvider contextProvider, Runnable onClose) {
        showSettingsDialog(contextProvider, onClose, true);
    }

    /**
     * Shows the sources; a click on one logs in to it again.
     *
     * @param onClose      runs when the dialog is closed, may be null
     * @param offlineAlso  false to show only the sources that need the internet
     */
    public static void showSettingsDialog(ContextProvider contextProvider, Runnable onClose, boolean offlineAlso) {
        main.run(() -> {
            final Context ctx = contextProvider.getContext();
            final LinearLayout list = new LinearLayout(ctx);
            list.setOrientation(LinearLayout.VERTICAL);
            for (ISource source : sInstance.mSources) {
                if (!source.isVisible() || (!offlineAlso && !source.isOnlineSource())) {
                    continue;
                }
                final android.view.View row = source.getPreview(ctx);
                row.setOnClickListener(v -> source.login(contextProvider));
                list.addView(row);
            }
            Dlg.buildContent(ctx)
                    .setTitle(R.string.filepicker_please_select_source)
                    .setContent(list)
                    .addButtonClose(Dialog::dismiss)
                    .setOnDismissListener((dialog, cancelled) -> {
                        if (onClose != null) {
                            onClose.run();
                        }
                    })
                    .create()
                    .show();
        });
    }
}
