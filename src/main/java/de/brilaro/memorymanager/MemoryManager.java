package de.brilaro.memorymanager;

import android.content.Context;

import de.brilaro.core.lang.OutOfMemoryRuntimeException;

/**
 * Books heap for large bitmaps before they are made: a reservation of width x height ARGB pixels
 * is granted while the heap still has room for it besides what is in use and reserved by others,
 * and released when the bitmap is done.
 */
public final class MemoryManager {
    private static final int BYTES_PER_PIXEL = 4;
    private static final MemoryManager sInstance = new MemoryManager();

    private long mReserved;

    private MemoryManager() {
    }

    public static MemoryManager getInstance() {
        return sInstance;
    }

    /**
     * Reserves the heap for a width x height bitmap, or throws OutOfMemoryRuntimeException when it
     * does not fit (after one garbage collection to make room).
     */
    public synchronized void checkAvailableHeap(Context context, int width, int height) {
        long need = (long) width * height * BYTES_PER_PIXEL;
        if (free() < need) {
            System.gc();
            if (free() < need) {
                throw new OutOfMemoryRuntimeException("no heap for a " + width + "x" + height + " bitmap ("
                        + need + " bytes, " + free() + " free)");
            }
        }
        mReserved += need;
    }

    public synchronized void releaseAllocation(int width, int height) {
        mReserved = Math.max(0, mReserved - (long) width * height * BYTES_PER_PIXEL);
    }

    private long free() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory()) - mReserved;
    }
}
