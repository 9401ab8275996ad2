package std.concurrent;

import java.util.ArrayList;
import java.util.List;

import std.None;
import std.Result;

/**
 * The continuations of a {@link Task}: each is submitted to its executor once the task is done,
 * or at once when it is added after that.
 */
class DeferredExecutionList {

    private static final class Entry {
        final Executor executor;
        final Task<?> task;

        Entry(Executor executor, Task<?> task) {
            this.executor = executor;
            this.task = task;
        }
    }

    private List<Entry> mEntries = new ArrayList<>();

    void addOrExecute(Executor executor, Task<?> task) {
        synchronized (this) {
            if (mEntries != null) {
                mEntries.add(new Entry(executor, task));
                return;
            }
        }
        submit(executor, task);
    }

    /**
     * Submits every registered continuation, in the order they were added. Runs once; later
     * additions are submitted directly.
     */
    void execute() {
        final List<Entry> entries;
        synchronized (this) {
            if (mEntries == null) {
                return;
            }
            entries = mEntries;
            mEntries = null;
        }
        for (Entry e : entries) {
            submit(e.executor, e.task);
        }
    }

    private static void submit(Executor executor, Task<?> task) {
        final Result<None, AsyncErr> res = executor.submit(task.getFuture());
        // a refused continuation completes exceptionally, so whoever waits on it is released
        if (res.hasErr()) {
            task.getFuture().setException(res.getErr().asException());
        }
    }
}
