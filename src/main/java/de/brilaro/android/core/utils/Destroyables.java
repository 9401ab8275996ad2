package de.brilaro.android.core.utils;

import java.util.ArrayList;
import java.util.List;

import std.concurrent.Task;

/**
 * Collects the running tasks of an object that can be destroyed. Destroying interrupts every task
 * that was added, so they end with an Interrupted error; a task added afterwards is interrupted at
 * once.
 */
public class Destroyables {

    private final List<Task<?>> mTasks = new ArrayList<>();
    private boolean mDestroyed;

    public void addTask(Task<?> task) {
        if (task == null) {
            return;
        }
        final boolean destroyed;
        synchronized (this) {
            destroyed = mDestroyed;
            if (!destroyed) {
                mTasks.add(task);
            }
        }
        if (destroyed) {
            task.interrupt();
        }
    }

    public synchronized boolean isDestroyed() {
        return mDestroyed;
    }

    public void destroy() {
        final List<Task<?>> tasks;
        synchronized (this) {
            mDestroyed = true;
            tasks = new ArrayList<>(mTasks);
            mTasks.clear();
        }
        for (Task<?> task : tasks) {
            task.interrupt();
        }
    }
}
