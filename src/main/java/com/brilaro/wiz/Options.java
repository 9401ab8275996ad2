package com.brilaro.wiz;

import java.util.concurrent.ExecutorService;

/**
 * How a repository is opened and written. Built with {@link OptionsBuilder}.
 */
public final class Options {

    /**
     * Where the index of the head commit (path to content) is kept while the repository is open.
     */
    public enum DataAccessMode {
        /** loaded once and kept in memory */
        IN_MEMORY,
        /** read from disk on every access, to save memory */
        ON_DISK
    }

    private final Compression mCompression;
    private final ExecutorService mThreadPoolWrite;
    private final boolean mRepositoryPooling;
    private final ArrayPoolFactory.ArrayPool mArrayPool;
    private final DataAccessMode mMasterIndexMode;

    private Options(OptionsBuilder b) {
        mCompression = b.mCompression;
        mThreadPoolWrite = b.mThreadPoolWrite;
        mRepositoryPooling = b.mRepositoryPooling;
        mArrayPool = b.mArrayPool;
        mMasterIndexMode = b.mMasterIndexMode;
    }

    public Compression getCompression() {
        return mCompression;
    }

    /**
     * The pool contents are written with in parallel, or null to write on the calling thread.
     */
    public ExecutorService getThreadPoolWrite() {
        return mThreadPoolWrite;
    }

    /**
     * True: opening a repository that is already open shares the open instance.
     */
    public boolean isRepositoryPooling() {
        return mRepositoryPooling;
    }

    public ArrayPoolFactory.ArrayPool getArrayPool() {
        return mArrayPool;
    }

    public DataAccessMode getMasterIndexMode() {
        return mMasterIndexMode;
    }

    public static final class OptionsBuilder {
        private Compression mCompression = Compression.AutoGZIP;
        private ExecutorService mThreadPoolWrite;
        private boolean mRepositoryPooling;
        private ArrayPoolFactory.ArrayPool mArrayPool = ArrayPoolFactory.getDefault();
        private DataAccessMode mMasterIndexMode = DataAccessMode.IN_MEMORY;

        private OptionsBuilder() {
        }

        /**
         * The defaults of repository format 1: gzip where it helps, the shared array pool, the
         * head index in memory, no write pool and no pooling of open repositories.
         */
        public static OptionsBuilder createDefaultV1() {
            return new OptionsBuilder();
        }

        public OptionsBuilder setCompression(Compression compression) {
            mCompression = compression;
            return this;
        }

        public OptionsBuilder setThreadPoolWrite(ExecutorService pool) {
            mThreadPoolWrite = pool;
            return this;
        }

        public OptionsBuilder setRepositoryPooling(boolean pooling) {
            mRepositoryPooling = pooling;
            return this;
        }

        public OptionsBuilder setArrayPool(ArrayPoolFactory.ArrayPool pool) {
            mArrayPool = pool;
            return this;
        }

        public OptionsBuilder setMasterIndexMode(DataAccessMode mode) {
            mMasterIndexMode = mode;
            return this;
        }

        public Options create() {
            return new Options(this);
        }
    }
}
