package std.services;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Procedure;
import std.concurrent.Exec;
import std.concurrent.Executor;

/**
 * Holds the services of an application or activity. Modules are declared to it with the
 * {@link ServiceDSL}; it creates their exports on a background thread as soon as what they need
 * is running, and calls {@link Services#runOnce} callbacks, on the main thread, when the services
 * they wait for have the status they wait for.
 * <p>
 * A service is found by type: a request for type T is served by every export whose type is T or a
 * subtype of it.
 */
public class ServiceContainer {

    /**
     * The status of a module or of an exported service.
     */
    public enum ServiceStatus {
        /**
         * Declared, but not started.
         */
        Declared,
        /**
         * Started, waiting for its requires, events and afters.
         */
        Waiting,
        /**
         * Its export is being created.
         */
        Starting,
        Running,
        /**
         * Its creation threw or gave null.
         */
        Failed,
        /**
         * Stopped or removed; it stays so until started again.
         */
        Stopped
    }

    /**
     * An object owning a container, e.g. the application or an activity: {@link Services} finds
     * the container through it.
     */
    public interface Host {
        ServiceContainer getServiceContainer();
    }

    /**
     * A one-shot callback of {@link Services#runOnce}: fired, once, the first time its condition
     * holds after any change.
     */
    interface Listener {
        /**
         * Checked under the container's lock.
         *
         * @return the job to run, or null while the condition does not hold
         */
        Runnable check(ServiceContainer container);
    }

    /**
     * One export or run of a module.
     */
    private final class Unit {
        final DeclaredModule mModule;
        final String mName;
        /**
         * The exported type, or null for a run.
         */
        final Class<?> mType;
        final ServiceDSL.export<?> mExport;
        final ServiceDSL.run mRun;
        final Class<?>[] mAfter;

        ServiceStatus mStatus = ServiceStatus.Declared;
        Object mInstance;
        Throwable mFailure;
        /**
         * Counts the starts, so a creation that ends after a stop is discarded.
         */
        int mGeneration;

        Unit(DeclaredModule module, String name, Class<?> type, ServiceDSL.export<?> export, ServiceDSL.run run, Class<?>[] after) {
            mModule = module;
            mName = name;
            mType = type;
            mExport = export;
            mRun = run;
            mAfter = after;
        }

        boolean exports(Class<?> type) {
            return mType != null && type.isAssignableFrom(mType);
        }

        @Override
        public String toString() {
            return mName + (mType != null ? " -> " + mType.getName() : "") + ": " + mStatus;
        }
    }

    /**
     * A module known to the container.
     */
    public final class DeclaredModule {
        private final String mName;
        private final List<ServiceDSL.require<?>> mRequires = new ArrayList<>();
        private final List<ServiceDSL.event> mEvents = new ArrayList<>();
        private final List<Unit> mUnits = new ArrayList<>();
        private final ModuleTrackings mTracking;
        private boolean mRemoved;

        DeclaredModule(String name, Object module) {
            mName = name;
            mTracking = new ModuleTrackings(this, module);
        }

        /**
         * Starts the module, again if it was stopped or failed; a started module is left as it is.
         */
        public void start() {
            synchronized (ServiceContainer.this) {
                if (mRemoved) {
                    throw new IllegalStateException("module has been removed: " + mName);
                }
                for (Unit u : mUnits) {
                    if (u.mStatus == ServiceStatus.Declared || u.mStatus == ServiceStatus.Stopped
                            || u.mStatus == ServiceStatus.Failed) {
                        u.mStatus = ServiceStatus.Waiting;
                        u.mInstance = null;
                        u.mFailure = null;
                        u.mGeneration++;
                    }
                }
            }
            update();
        }

        /**
         * Stops the module and takes it out of the container.
         */
        public void remove() {
            synchronized (ServiceContainer.this) {
                if (mRemoved) {
                    return;
                }
                mRemoved = true;
                for (Unit u : mUnits) {
                    stopUnit(u);
                }
                mModules.remove(this);
            }
            update();
        }

        /**
         * @return Failed if an export failed, else the least advanced status of its exports
         */
        public ServiceStatus getStatus() {
            synchronized (ServiceContainer.this) {
                if (mUnits.isEmpty()) {
                    return mRemoved ? ServiceStatus.Stopped : ServiceStatus.Running;
                }
                ServiceStatus least = ServiceStatus.Running;
                boolean allStopped = true;
                for (Unit u : mUnits) {
                    if (u.mStatus == ServiceStatus.Failed) {
                        return ServiceStatus.Failed;
                    }
                    if (u.mStatus != ServiceStatus.Stopped) {
                        allStopped = false;
                        if (u.mStatus.ordinal() < least.ordinal()) {
                            least = u.mStatus;
                        }
                    }
                }
                return allStopped ? ServiceStatus.Stopped : least;
            }
        }

        /**
         * Startable when every require is running and every event holds.
         */
        boolean isStartable() {
            for (ServiceDSL.require<?> r : mRequires) {
                if (ServiceContainer.this.getStatus(r.getType()) != ServiceStatus.Running) {
                    return false;
                }
            }
            for (ServiceDSL.event e : mEvents) {
                if (!e.holds(ServiceContainer.this)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Tracks a declared module for leak detection: a removed module whose object is still
     * referenced has leaked.
     */
    public final class ModuleTrackings {
        private final DeclaredModule mModule;
        private final WeakReference<Object> mModuleObject;

        ModuleTrackings(DeclaredModule module, Object moduleObject) {
            mModule = module;
            mModuleObject = new WeakReference<>(moduleObject);
        }

        /**
         * @return true if the module has been removed but its object is still reachable
         */
        public boolean hasLeaked() {
            return mModule.mRemoved && mModuleObject.get() != null;
        }

        @Override
        public String toString() {
            synchronized (ServiceContainer.this) {
                return "module " + mModule.mName + (mModule.mRemoved ? " (removed)" : "") + " " + mModule.mUnits;
            }
        }
    }

    private final List<DeclaredModule> mModules = new ArrayList<>();
    private final List<ModuleTrackings> mTrackings = new ArrayList<>();
    private final List<Listener> mListeners = new ArrayList<>();
    private final List<Procedure<Throwable>> mFailureHooks = new ArrayList<>();
    private final Executor mExecutor;
    private final Executor mCallbackExecutor;

    /**
     * A container creating its services on {@link Exec#inBackground()} and calling the runOnce
     * callbacks on the main thread.
     */
    public ServiceContainer() {
        this(Exec.inBackground(), Exec.inMain());
    }

    /**
     * @param executor         runs the creation of exports
     * @param callbackExecutor runs the runOnce callbacks
     */
    public ServiceContainer(Executor executor, Executor callbackExecutor) {
        mExecutor = executor;
        mCallbackExecutor = callbackExecutor;
    }

    /**
     * Declares the module and starts it.
     *
     * @return the declared module, to stop or remove it later
     */
    public DeclaredModule declare(ServiceDSL.Module module) {
        final DeclaredModule declared = register(module);
        declared.start();
        return declared;
    }

    /**
     * Declares a module exporting the given object under its class; it is not started.
     */
    DeclaredModule provide(Object service) {
        final DeclaredModule declared = new DeclaredModule(service.getClass().getName(), service);
        declared.mUnits.add(new Unit(declared, service.getClass().getName(), service.getClass(), () -> service, null, new Class<?>[0]));
        return add(declared);
    }

    private DeclaredModule register(ServiceDSL.Module module) {
        final DeclaredModule declared = new DeclaredModule(module.getClass().getName(), module);
        for (Class<?> c = module.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
                    continue;
                }
                final Class<?> fieldType = f.getType();
                if (fieldType != ServiceDSL.require.class && fieldType != ServiceDSL.export.class
                        && fieldType != ServiceDSL.run.class && fieldType != ServiceDSL.event.class) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    final ServiceDSL.After after = f.getAnnotation(ServiceDSL.After.class);
                    final Class<?>[] afterTypes = after != null ? after.value() : new Class<?>[0];
                    final String name = declared.mName + "." + f.getName();
                    if (fieldType == ServiceDSL.require.class) {
                        final ServiceDSL.require<?> r = new ServiceDSL.require<>(this, typeArgument(f));
                        f.set(module, r);
                        declared.mRequires.add(r);
                    } else if (fieldType == ServiceDSL.export.class) {
                        declared.mUnits.add(new Unit(declared, name, typeArgument(f), (ServiceDSL.export<?>) notNull(f, module), null, afterTypes));
                    } else if (fieldType == ServiceDSL.run.class) {
                        declared.mUnits.add(new Unit(declared, name, null, null, (ServiceDSL.run) notNull(f, module), afterTypes));
                    } else {
                        declared.mEvents.add((ServiceDSL.event) notNull(f, module));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("cannot access " + f, e);
                }
            }
        }
        return add(declared);
    }

    private DeclaredModule add(DeclaredModule declared) {
        synchronized (this) {
            mModules.add(declared);
            mTrackings.add(declared.mTracking);
        }
        return declared;
    }

    private static Object notNull(Field f, Object module) throws IllegalAccessException {
        final Object o = f.get(module);
        if (o == null) {
            throw new IllegalArgumentException("module field must be set: " + f);
        }
        return o;
    }

    private static Class<?> typeArgument(Field f) {
        final Type t = f.getGenericType();
        if (t instanceof ParameterizedType) {
            return rawType(((ParameterizedType) t).getActualTypeArguments()[0]);
        }
        return Object.class;
    }

    private static Class<?> rawType(Type t) {
        if (t instanceof Class) {
            return (Class<?>) t;
        } else if (t instanceof ParameterizedType) {
            return rawType(((ParameterizedType) t).getRawType());
        } else if (t instanceof WildcardType) {
            return rawType(((WildcardType) t).getUpperBounds()[0]);
        } else if (t instanceof TypeVariable) {
            return rawType(((TypeVariable<?>) t).getBounds()[0]);
        } else if (t instanceof GenericArrayType) {
            return java.lang.reflect.Array.newInstance(rawType(((GenericArrayType) t).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }

    /**
     * Stops every service of the type (or a subtype); they stay stopped until their module is
     * started again, or one of them is waited for ({@link #demand}).
     */
    public void stop(Class<?> type) {
        synchronized (this) {
            for (DeclaredModule m : mModules) {
                for (Unit u : m.mUnits) {
                    if (u.exports(type)) {
                        stopUnit(u);
                    }
                }
            }
        }
        update();
    }

    /**
     * A stopped service is started again once it is waited for: unless a service of the type is
     * there (running, starting, waiting or failed), the latest declared module whose service of
     * the type was stopped starts again.
     */
    void demand(Class<?> type) {
        DeclaredModule stopped = null;
        synchronized (this) {
            for (int i = mModules.size() - 1; i >= 0 && stopped == null && getStatus(type) == ServiceStatus.Stopped; i--) {
                for (Unit u : mModules.get(i).mUnits) {
                    if (u.exports(type) && u.mStatus == ServiceStatus.Stopped) {
                        stopped = u.mModule;
                    }
                }
            }
        }
        if (stopped != null) {
            stopped.start();
        }
    }

    private void stopUnit(Unit u) {
        u.mStatus = ServiceStatus.Stopped;
        u.mInstance = null;
        u.mGeneration++;
    }

    /**
     * @return the trackings of every module declared so far, removed ones included
     */
    public List<ModuleTrackings> getTrackings() {
        synchronized (this) {
            return new ArrayList<>(mTrackings);
        }
    }

    /**
     * @return the status of the services of the type (or a subtype): Running if one runs, else
     * the most advanced status of them; null if there is none
     */
    synchronized ServiceStatus getStatus(Class<?> type) {
        ServiceStatus best = null;
        for (DeclaredModule m : mModules) {
            for (Unit u : m.mUnits) {
                if (u.exports(type) && (best == null || rank(u.mStatus) > rank(best))) {
                    best = u.mStatus;
                }
            }
        }
        return best;
    }

    private static int rank(ServiceStatus s) {
        switch (s) {
            case Running:
                return 5;
            case Starting:
                return 4;
            case Waiting:
                return 3;
            case Failed:
                return 2;
            case Stopped:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * @return the latest declared running service of the type (or a subtype), or null
     */
    synchronized Object getRunning(Class<?> type) {
        for (int i = mModules.size() - 1; i >= 0; i--) {
            for (Unit u : mModules.get(i).mUnits) {
                if (u.exports(type) && u.mStatus == ServiceStatus.Running) {
                    return u.mInstance;
                }
            }
        }
        return null;
    }

    void addListener(Listener listener) {
        synchronized (this) {
            mListeners.add(listener);
        }
        update();
    }

    /**
     * The hook gets the cause of every export that fails from now on.
     */
    void addFailureHook(Procedure<Throwable> hook) {
        synchronized (this) {
            mFailureHooks.add(hook);
        }
    }

    /**
     * Starts what has become startable and fires the listeners whose condition holds now.
     * Called after every change.
     */
    private void update() {
        final List<Runnable> fired = new ArrayList<>();
        synchronized (this) {
            for (DeclaredModule m : new ArrayList<>(mModules)) {
                boolean startable = false;
                boolean checked = false;
                for (Unit u : m.mUnits) {
                    if (u.mStatus != ServiceStatus.Waiting) {
                        continue;
                    }
                    if (!checked) {
                        startable = m.isStartable();
                        checked = true;
                    }
                    if (startable && aftersStarted(u)) {
                        u.mStatus = ServiceStatus.Starting;
                        create(u, u.mGeneration);
                    }
                }
            }
            for (Listener l : new ArrayList<>(mListeners)) {
                final Runnable job = l.check(this);
                if (job != null) {
                    mListeners.remove(l);
                    fired.add(job);
                }
            }
        }
        if (!fired.isEmpty()) {
            // one job, so callbacks that fire together run in the order they were registered
            mCallbackExecutor.submit(() -> {
                RuntimeException first = null;
                for (Runnable r : fired) {
                    try {
                        r.run();
                    } catch (RuntimeException e) {
                        LoggerFactory.getLogger(ServiceContainer.class).error("service callback failed", e);
                        if (first == null) {
                            first = e;
                        }
                    }
                }
                if (first != null) {
                    throw first;
                }
            });
        }
    }

    private boolean aftersStarted(Unit u) {
        for (Class<?> after : u.mAfter) {
            final ServiceStatus s = getStatus(after);
            if (s != ServiceStatus.Running && s != ServiceStatus.Failed) {
                return false;
            }
        }
        return true;
    }

    private void create(Unit u, int generation) {
        mExecutor.submit(() -> {
            Object instance = null;
            Throwable failure = null;
            try {
                if (u.mExport != null) {
                    instance = u.mExport.create();
                    if (instance == null) {
                        failure = new IllegalStateException("export returned null: " + u.mName);
                    }
                } else {
                    u.mRun.run();
                    instance = u.mRun;
                }
            } catch (Throwable t) {
                failure = t;
            }
            final List<Procedure<Throwable>> hooks;
            synchronized (this) {
                if (u.mGeneration != generation) {
                    return; // stopped meanwhile
                }
                if (failure == null) {
                    u.mInstance = instance;
                    u.mStatus = ServiceStatus.Running;
                    hooks = null;
                } else {
                    u.mFailure = failure;
                    u.mStatus = ServiceStatus.Failed;
                    hooks = new ArrayList<>(mFailureHooks);
                }
            }
            if (failure != null) {
                LoggerFactory.getLogger(ServiceContainer.class).error("service failed: " + u.mName, failure);
                for (Procedure<Throwable> h : hooks) {
                    h.apply(failure);
                }
            }
            update();
        });
    }
}
