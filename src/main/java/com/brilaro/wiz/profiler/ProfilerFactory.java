package com.brilaro.wiz.profiler;

import com.brilaro.wiz.Profiler;

/**
 * Hands out profilers.
 */
public final class ProfilerFactory {
    private static final ThreadLocal<Profiler> sProfilers = ThreadLocal.withInitial(Profiler::new);

    private ProfilerFactory() {
    }

    /**
     * The profiler of the calling thread, the same on every call from that thread.
     */
    public static Profiler getThreadLocalProfiler() {
        return sProfilers.get();
    }
}
