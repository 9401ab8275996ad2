package std.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import std.Result;

/**
 * The bottom of the {@link DS} facade: the types its operations share.
 */
public class DSStatic00PublicDeclarations {

    /**
     * @return the error for a handle of a type the operation does not know
     */
    public static <T> Result<T, DSErr> unsupportedInstance(DSHandle handle) {
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError,
                "unsupported data source handle: " + (handle == null ? "null" : handle.getClass().getName())));
    }

    /**
     * An {@link Iterator} over a list.
     */
    public static class ListIterator<T> implements Iterator<T> {
        private final List<T> mList;
        private int mPosition = -1;

        public ListIterator(List<T> list) {
            mList = new ArrayList<>(list);
        }

        @Override
        public synchronized Result<Long, DSErr> move(long count) {
            final long target = Math.max(-1, Math.min(mList.size(), mPosition + count));
            final long moved = target - mPosition;
            mPosition = (int) target;
            if (mPosition < 0 || mPosition >= mList.size()) {
                return Result.ok(0L);
            }
            return Result.ok(Math.abs(moved));
        }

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

        public BlobSearchConfig(int maxJobsInQueue, int maxResults, BiFunction<DTO, DTO, Integer> scoreFunction) {
            MAX_JOBS_IN_QUEUE = maxJobsInQueue;
            MAX_RESULTS = maxResults;
            this.scoreFunction = scoreFunction;
        }
    }
}
