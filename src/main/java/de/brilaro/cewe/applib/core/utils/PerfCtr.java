package de.brilaro.cewe.applib.core.utils;

import org.slf4j.LoggerFactory;

/**
 * Measures how long steps take and logs the time.
 */
public final class PerfCtr {

    private PerfCtr() {
    }

    /**
     * @return the start of a measurement, to be handed to {@link #stopMeasure}
     */
    public static long startMeasure() {
        return System.nanoTime();
    }

    /**
     * Logs the milliseconds since the given start under the label.
     *
     * @return the milliseconds since the start
     */
    public static long stopMeasure(String label, long start) {
        final long millis = (System.nanoTime() - start) / 1_000_000L;
        LoggerFactory.getLogger(PerfCtr.class).debug("{} {} ms", label, millis);
        return millis;
    }
}
