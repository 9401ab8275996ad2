package de.brilaro.core.app;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates a set of modules in the order of their dependencies (each module after all modules it
 * depends on) and destroys them in reverse order. Listeners are told when the creation of each
 * module starts and completes. Subclasses say how one module is created and destroyed.
 */
public abstract class AbsModuleManager<M extends IModule> {

    /**
     * Told of each module's creation and destruction, on the thread that creates or destroys the
     * modules.
     */
    public interface ModuleListener {
        void onModuleInitStarted(AbsModuleManager<?> manager, IModule module);

        void onModuleInitComplete(AbsModuleManager<?> manager, IModule module);

        default void onModuleDestroyed(AbsModuleManager<?> manager, IModule module) {
        }
    }

    private final Map<String, M> mModules = new LinkedHashMap<>();
    private final List<M> mCreated = new ArrayList<>();
    private final List<ModuleListener> mListeners = new CopyOnWriteArrayList<>();

    protected AbsModuleManager() {
    }

    protected AbsModuleManager(List<? extends M> modules) {
        for (M m : modules) {
            addModule(m);
        }
    }

    /**
     * Adds a module; its id must be unique.
     */
    public synchronized void addModule(M module) {
        if (mModules.containsKey(module.getId())) {
            throw new IllegalArgumentException("module added twice: " + module.getId());
        }
        mModules.put(module.getId(), module);
    }

    public void registerModuleListener(ModuleListener listener) {
        mListeners.add(listener);
    }

    public void unregisterModuleListener(ModuleListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Creates the given module.
     */
    protected abstract void createModule(M module) throws Exception;

    /**
     * Destroys the given module, which was created before.
     */
    protected abstract void destroyModule(M module) throws Exception;

    /**
     * The modules in an order where each comes after the modules it depends on; modules without
     * dependencies between them keep the order they were added in. A dependency on a module that
     * was not added, or a cycle, is an IllegalStateException.
     */
    public synchronized List<M> getCreationOrder() {
        List<M> order = new ArrayList<>(mModules.size());
        Set<String> done = new HashSet<>();
        Set<String> visiting = new HashSet<>();
        for (M m : mModules.values()) {
            visit(m, order, done, visiting);
        }
        return order;
    }

    private void visit(M m, List<M> order, Set<String> done, Set<String> visiting) {
        if (done.contains(m.getId())) {
            return;
        }
        if (!visiting.add(m.getId())) {
            throw new IllegalStateException("cyclic module dependency at " + m.getId());
        }
        ModuleDependency[] deps = m.getDependencies();
        if (deps != null) {
            for (ModuleDependency d : deps) {
                M dep = mModules.get(d.getId());
                if (dep == null) {
                    throw new IllegalStateException("module " + m.getId() + " depends on missing module " + d.getId());
                }
                visit(dep, order, done, visiting);
            }
        }
        visiting.remove(m.getId());
        done.add(m.getId());
        order.add(m);
    }

    /**
     * Creates all modules not created yet, in dependency order. A module that fails stops the
     * creation: its exception is thrown, and the modules created so far stay created.
     */
    public void createModules() throws Exception {
        for (M m : getCreationOrder()) {
            synchronized (this) {
                if (mCreated.contains(m)) {
                    continue;
                }
            }
            for (ModuleListener l : mListeners) {
                l.onModuleInitStarted(this, m);
            }
            createModule(m);
            synchronized (this) {
                mCreated.add(m);
                notifyAll();
            }
            for (ModuleListener l : mListeners) {
                l.onModuleInitComplete(this, m);
            }
        }
    }

    /**
     * Destroys the created modules in reverse creation order; every module is destroyed even if
     * another fails, and the first failure is thrown afterwards.
     */
    public void destroyModules() throws Exception {
        List<M> created;
        synchronized (this) {
            created = new ArrayList<>(mCreated);
            mCreated.clear();
        }
        Exception first = null;
        for (int i = created.size() - 1; i >= 0; i--) {
            try {
                destroyModule(created.get(i));
                for (ModuleListener l : mListeners) {
                    l.onModuleDestroyed(this, created.get(i));
                }
            } catch (Exception e) {
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }

    public synchronized boolean isCreated(String id) {
        M m = mModules.get(id);
        return m != null && mCreated.contains(m);
    }

    /**
     * Waits until the module with the given id has been created.
     */
    public synchronized void awaitCreated(String id) throws InterruptedException {
        while (!isCreated(id)) {
            wait();
        }
    }

    public synchronized M getModule(String id) {
        return mModules.get(id);
    }

    /**
     * The first module that is an instance of the given class, or null.
     */
    public synchronized <T> T getModule(Class<T> type) {
        for (M m : mModules.values()) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        return null;
    }

    public synchronized List<M> getModules() {
        return new ArrayList<>(mModules.values());
    }
}
