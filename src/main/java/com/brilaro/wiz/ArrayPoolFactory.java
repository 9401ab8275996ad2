package com.brilaro.wiz;

import java.util.ArrayDeque;

/**
 * Pools of the byte buffers a repository copies data through.
 */
public final class ArrayPoolFactory {

    /**
     * Hands out buffers of at least the asked size and takes them back for reuse.
     */
    public interface ArrayPool {
        byte[] borrow(int minSize);

        void giveBack(byte[] array);
    }

    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int MAX_KEPT = 16;

    private static final ArrayPool DEFAULT = new ArrayPool() {
        private final ArrayDeque<byte[]> mFree = new ArrayDeque<>();

        @Override
        public byte[] borrow(int minSize) {
            if (minSize <= BUFFER_SIZE) {
                synchronized (mFree) {
                    byte[] b = mFree.poll();
                    if (b != null) {
                        return b;
                    }
                }
                return new byte[BUFFER_SIZE];
            }
            return new byte[minSize];
        }

        @Override
        public void giveBack(byte[] array) {
            if (array.length == BUFFER_SIZE) {
                synchronized (mFree) {
                    if (mFree.size() < MAX_KEPT) {
                        mFree.push(array);
                    }
                }
            }
        }
    };

    private static final ArrayPool NO_POOL = new ArrayPool() {
        @Override
        public byte[] borrow(int minSize) {
            return new byte[Math.max(minSize, 8 * 1024)];
        }

        @Override
        public void giveBack(byte[] array) {
            // nothing is kept
        }
    };

    private ArrayPoolFactory() {
    }

    /**
     * The shared pool, keeping up to 16 buffers of 64 KiB.
     */
    public static ArrayPool getDefault() {
        return DEFAULT;
    }

    /**
     * A pool that keeps nothing: every buffer is new and left to the garbage collector.
     */
    public static ArrayPool noPool() {
        return NO_POOL;
    }
}
