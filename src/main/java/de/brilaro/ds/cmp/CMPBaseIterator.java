package de.brilaro.ds.cmp;

import java.util.List;

import std.Result;
import std.Supplier;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.Iterator;

/**
 * A cursor over the models one cloud request returns, each turned into a DTO when it becomes
 * current. The request runs on {@link #revalidate()} or, at the latest, on the first move.
 */
abstract class CMPBaseIterator<M> implements Iterator<DTO> {
    private final Supplier<Result<List<M>, DSErr>> mLoader;
    private List<M> mModels;
    private int mPosition = -1;

    CMPBaseIterator(Supplier<Result<List<M>, DSErr>> loader) {
        mLoader = loader;
    }

    protected abstract Result<DTO, DSErr> asDTO(M model);

    /**
     * Runs the request now; its error becomes the result.
     */
    synchronized Result<Iterator<DTO>, DSErr> revalidate() {
        Result<List<M>, DSErr> models = mLoader.get();
        if (models.hasErr()) {
            return Result.castErr(models);
        }
        mModels = models.get();
        mPosition = -1;
        return Result.ok(this);
    }

    @Override
    public synchronized Result<Long, DSErr> move(long count) {
        if (mModels == null) {
            Result<Iterator<DTO>, DSErr> loaded = revalidate();
            if (loaded.hasErr()) {
                return Result.castErr(loaded);
            }
        }
        long target = Math.max(-1, Math.min(mModels.size(), mPosition + count));
        long moved = target - mPosition;
        mPosition = (int) target;
        // as the list cursors of the data sources: off the ends nothing counts as moved
        if (mPosition < 0 || mPosition >= mModels.size()) {
            return Result.ok(0L);
        }
        return Result.ok(Math.abs(moved));
    }

    @Override
    public synchronized Result<DTO, DSErr> getCurrent() {
        if (mModels == null || mPosition < 0 || mPosition >= mModels.size()) {
            return Result.err(new DSErr(DSErr.DSErrType.NoData, "no current entry"));
        }
        return asDTO(mModels.get(mPosition));
    }
}
