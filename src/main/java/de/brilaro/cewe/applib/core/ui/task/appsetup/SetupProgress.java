package de.brilaro.cewe.applib.core.ui.task.appsetup;

import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.core.app.AbsModuleManager;
import de.brilaro.core.app.IModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The progress of the app's setup: follows the module chain of the module manager (each created
 * module is one step) while an operation runs, and tells its listeners. The wait screen shows it;
 * the operation stops when the first real screen takes over.
 */
public final class SetupProgress {

    /**
     * Told of each step and of the end of the operation, on the thread that makes the step.
     */
    public interface Listener {
        /**
         * @param done   the modules created so far
         * @param total  all modules of the chain
         * @param module the module created last, null when none yet
         */
        void onProgress(int done, int total, IModule module);

        void onStopped();
    }

    private static final List<Listener> sListeners = new CopyOnWriteArrayList<>();

    private static CWModuleManager sModuleManager;
    private static int sDone;
    private static int sTotal;
    private static IModule sLastModule;
    private static boolean sRunning;
    private static boolean sIndeterminate;

    private static final AbsModuleManager.ModuleListener sModuleListener = new AbsModuleManager.ModuleListener() {
        @Override
        public void onModuleInitStarted(AbsModuleManager<?> manager, IModule module) {
        }

        @Override
        public void onModuleInitComplete(AbsModuleManager<?> manager, IModule module) {
            int done;
            int total;
            synchronized (SetupProgress.class) {
                sDone = Math.min(sDone + 1, sTotal);
                sLastModule = module;
                if (!sRunning) {
                    return;
                }
                done = sDone;
                total = sTotal;
            }
            for (Listener l : sListeners) {
                l.onProgress(done, total, module);
            }
        }
    };

    private SetupProgress() {
    }

    /**
     * Follows the modules of this manager from now on.
     */
    public static void setModuleManager(CWModuleManager moduleManager) {
        synchronized (SetupProgress.class) {
            if (sModuleManager != null) {
                sModuleManager.unregisterModuleListener(sModuleListener);
            }
            sModuleManager = moduleManager;
            sTotal = moduleManager.getCreationOrder().size();
            // a manager that is done already has created all its modules
            sDone = moduleManager.isDone() ? sTotal : 0;
            sLastModule = null;
        }
        moduleManager.registerModuleListener(sModuleListener);
    }

    /**
     * Starts showing the setup.
     *
     * @param indeterminate whether the steps are not counted (only that the app is busy)
     */
    public static void startOperation(boolean indeterminate) {
        int done;
        int total;
        IModule last;
        synchronized (SetupProgress.class) {
            sRunning = true;
            sIndeterminate = indeterminate;
            done = sDone;
            total = sTotal;
            last = sLastModule;
        }
        for (Listener l : sListeners) {
            l.onProgress(done, total, last);
        }
    }

    /**
     * Ends the operation: the listeners are told once; a second call does nothing.
     */
    public static void stopOperation() {
        synchronized (SetupProgress.class) {
            if (!sRunning) {
                return;
            }
            sRunning = false;
        }
        for (Listener l : sListeners) {
            l.onStopped();
        }
    }

    public static synchronized boolean isRunning() {
        return sRunning;
    }

    public static synchronized boolean isIndeterminate() {
        return sIndeterminate;
    }

    /**
     * Whether every module of the chain has been created.
     */
    public static synchronized boolean isSetupDone() {
        return sModuleManager != null && (sModuleManager.isDone() || (sTotal > 0 && sDone >= sTotal));
    }

    public static synchronized int getDone() {
        return sDone;
    }

    public static synchronized int getTotal() {
        return sTotal;
    }

    public static void addListener(Listener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        sListeners.remove(listener);
    }
}
