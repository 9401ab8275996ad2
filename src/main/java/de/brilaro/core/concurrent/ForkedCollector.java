package de.brilaro.core.concurrent;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.core.lang.ProgressCallback;

/**
 * Collects items: finished ones are added directly, the rest come from suppliers that
 * {@link #collect(ProgressCallback, ThreadGroup)} runs in parallel, one thread per processor.
 */
public class ForkedCollector<T> {

    /**
     * Produces some of the items; may be interrupted.
     */
    public interface CollectionSupplier<T> {
        List<T> supply() throws InterruptedException;
    }

    private final List<T> mItems = new ArrayList<>();
    private final List<CollectionSupplier<T>> mSuppliers = new ArrayList<>();

    public synchronized void add(T item) {
        mItems.add(item);
    }

    public synchronized void addCollectionSupplier(CollectionSupplier<T> supplier) {
        mSuppliers.add(supplier);
    }

    /**
     * Runs all suppliers and returns the added items followed by the supplied ones, in the order the
     * suppliers were added. The progress (0..1, the fraction of suppliers done) goes to callback
     * when it is not null. The group is where the worker threads go (null: the uppermost group).
     */
    public List<T> collect(final ProgressCallback<Float> callback, final ThreadGroup group) throws InterruptedException {
        final List<CollectionSupplier<T>> suppliers;
        final List<T> result;
        synchronized (this) {
            suppliers = new ArrayList<>(mSuppliers);
            result = new ArrayList<>(mItems);
        }
        final List<List<T>> parts = new ArrayList<>(suppliers.size());
        final List<Forked.Job> jobs = new ArrayList<>(suppliers.size());
        final int[] done = new int[1];
        for (int i = 0; i < suppliers.size(); i++) {
            parts.add(null);
            final int index = i;
            jobs.add(() -> {
                List<T> part = suppliers.get(index).supply();
                float fraction;
                synchronized (parts) {
                    parts.set(index, part);
                    fraction = ++done[0] / (float) suppliers.size();
                }
                if (callback != null) {
                    callback.notifyProgress(fraction);
                }
            });
        }
        if (callback != null) {
            callback.notifyProgress(0f);
        }
        Forked.forked(jobs, Runtime.getRuntime().availableProcessors());
        Interrupt.check();
        synchronized (parts) {
            for (List<T> part : parts) {
                if (part != null) {
                    result.addAll(part);
                }
            }
        }
        if (callback != null) {
            callback.notifyProgress(1f);
        }
        return result;
    }
}
