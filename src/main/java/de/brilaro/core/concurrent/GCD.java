package de.brilaro.core.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Named serial queues: tasks submitted under the same name run one after the other, in order, on
 * that queue's thread; different names run in parallel. An idle queue's thread ends after a while
 * and is made again for the next task.
 */
public final class GCD {
    private static final Map<String, ListeningExecutorService> sQueues = new HashMap<>();

    private GCD() {
    }

    private static synchronized ListeningExecutorService queue(String name) {
        ListeningExecutorService q = sQueues.get(name);
        if (q == null) {
            ThreadPoolExecutor exec = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), new NamedThreadFactory("gcd-" + name, Thread.NORM_PRIORITY, true));
            exec.allowCoreThreadTimeOut(true);
            q = MoreExecutors.listeningDecorator(exec);
            sQueues.put(name, q);
        }
        return q;
    }

    public static <V> ListenableFuture<V> submit(String queueName, Callable<V> task) {
        return queue(queueName).submit(task);
    }
}
