package de.brilaro.cewe.applib.core.ui.task.developercfg;

import android.os.Debug;

import org.slf4j.LoggerFactory;

/**
 * Logs the use of memory and threads, for reports of the app running short of memory.
 */
public final class ThreadObserver2 {

    private ThreadObserver2() {
    }

    /**
     * Logs the Java heap (used, free, maximum), the native heap and the number of live threads.
     */
    public static void logHeap() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        LoggerFactory.getLogger(ThreadObserver2.class).info(String.format(java.util.Locale.ROOT,
                "heap: used %d KiB, free %d KiB, max %d KiB; native heap: allocated %d KiB of %d KiB; threads: %d",
                used / 1024, runtime.freeMemory() / 1024, runtime.maxMemory() / 1024,
                Debug.getNativeHeapAllocatedSize() / 1024, Debug.getNativeHeapSize() / 1024,
                Thread.activeCount()));
    }
}
