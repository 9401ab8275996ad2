package com.brilaro.wiz;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures nested sections of work: each start opens a section inside the current one, each stop
 * closes the innermost. toString lists the sections with their durations, indented by depth.
 * An instance is used by one thread.
 */
public class Profiler {
    private static final class Section {
        final String mName;
        final int mDepth;
        final long mStart;
        long mEnd = -1;

        Section(String name, int depth, long start) {
            mName = name;
            mDepth = depth;
            mStart = start;
        }
    }

    private final List<Section> mSections = new ArrayList<>();
    private final ArrayDeque<Section> mOpen = new ArrayDeque<>();

    /**
     * Forgets all sections.
     */
    public void reset() {
        mSections.clear();
        mOpen.clear();
    }

    public void start(Class<?> owner, String name) {
        Section s = new Section(owner.getSimpleName() + "." + name, mOpen.size(), System.nanoTime());
        mSections.add(s);
        mOpen.push(s);
    }

    /**
     * Closes the innermost open section; does nothing if none is open.
     */
    public void stop() {
        Section s = mOpen.poll();
        if (s != null) {
            s.mEnd = System.nanoTime();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Section s : mSections) {
            sb.append('\n');
            for (int i = 0; i < s.mDepth; i++) {
                sb.append("  ");
            }
            sb.append(s.mName).append(": ");
            if (s.mEnd < 0) {
                sb.append("running");
            } else {
                sb.append((s.mEnd - s.mStart) / 1_000_000L).append(" ms");
            }
        }
        return sb.toString();
    }
}
