package de.brilaro.cewe.app;

import de.brilaro.core.app.AbsModuleManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

/**
 * Creates the application's modules in the order of their dependencies and runs the background
 * work they hand over. Modules are fetched by their class with {@link #getModule(Class)}.
 */
public class CWModuleManager extends AbsModuleManager<CWModule> {

    private final AtomicInteger mThreadCount = new AtomicInteger();
    private final ExecutorService mBackground = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cw-background-" + mThreadCount.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private volatile boolean mDone;

    public CWModuleManager(List<? extends CWModule> modules) {
        super(modules);
    }

    @Override
    protected void createModule(CWModule module) throws Exception {
        module.onModuleCreate(this);
    }

    @Override
    protected void destroyModule(CWModule module) {
        module.onModuleDestroy(this);
    }

    /**
     * Creates all modules; afterwards {@link #isDone()} is true.
     */
    @Override
    public void createModules() throws Exception {
        super.createModules();
        mDone = true;
    }

    @Override
    public void destroyModules() throws Exception {
        mDone = false;
        super.destroyModules();
    }

    /**
     * @return whether every module has been created
     */
    public boolean isDone() {
        return mDone;
    }

    /**
     * Runs work of a module off the creating thread; a failure is logged under the given name.
     */
    public Future<?> executeBackground(final String name, final Callable<?> task) {
        return mBackground.submit(() -> {
            try {
                return task.call();
            } catch (Exception e) {
                LoggerFactory.getLogger(CWModuleManager.class).error("background task failed: " + name, e);
                throw e;
            }
        });
    }
}
