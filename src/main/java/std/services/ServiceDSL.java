package std.services;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The language in which services are declared to a {@link ServiceContainer}. A module is an
 * object whose fields say what it needs and what it offers:
 * <pre>
 * container.declare(new ServiceDSL.Module() {
 *     ServiceDSL.require&lt;Activity&gt; activity;              // filled by the container
 *     ServiceDSL.event on = ServiceDSL.Events.startIf(X.class, ServiceStatus.Running);
 *     &#64;ServiceDSL.After(Y.class)
 *     ServiceDSL.export&lt;Z&gt; z = () -&gt; new Z(activity.require());
 *     ServiceDSL.run once = () -&gt; ...;
 * });
 * </pre>
 * Exports and runs are started on a background thread once every require of the module is
 * running, every event of the module holds and the services named by their own {@link After}
 * have started.
 */
public final class ServiceDSL {

    private ServiceDSL() {
    }

    /**
     * Marker of a module; its fields of the types below declare it.
     */
    public interface Module {
    }

    /**
     * A service the module needs. The container fills the field; {@link #require()} gives the
     * running instance.
     */
    public static final class require<T> {
        private final ServiceContainer mContainer;
        private final Class<?> mType;

        require(ServiceContainer container, Class<?> type) {
            mContainer = container;
            mType = type;
        }

        /**
         * @return the running service of the required type
         * @throws IllegalStateException if no such service is running
         */
        @SuppressWarnings("unchecked")
        public T require() {
            final Object o = mContainer.getRunning(mType);
            if (o == null) {
                throw new IllegalStateException("required service is not running: " + mType.getName());
            }
            return (T) o;
        }

        Class<?> getType() {
            return mType;
        }
    }

    /**
     * A service the module offers, created by this function under the type of the field.
     */
    public interface export<T> {
        T create();
    }

    /**
     * A job run once when the module starts.
     */
    public interface run {
        void run();
    }

    /**
     * A condition on the status of an exported service: it holds while a service of the type has
     * the status.
     */
    public static final class event {
        private final Class<?> mType;
        private final ServiceContainer.ServiceStatus mStatus;

        event(Class<?> type, ServiceContainer.ServiceStatus status) {
            mType = type;
            mStatus = status;
        }

        boolean holds(ServiceContainer container) {
            return container.getStatus(mType) == mStatus;
        }

        @Override
        public String toString() {
            return mType.getSimpleName() + " is " + mStatus;
        }
    }

    /**
     * Conditions a module starts on.
     */
    public static final class Events {
        private Events() {
        }

        /**
         * @return a condition that lets the module start only while a service of the type has
         * the status
         */
        public static event startIf(Class<?> type, ServiceContainer.ServiceStatus status) {
            return new event(type, status);
        }
    }

    /**
     * The export or run waits until services of these types have started (are running or have
     * failed).
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface After {
        Class<?>[] value();
    }

    /**
     * @return a condition for {@link Services#runOnce}: a service of the type has the status
     */
    public static event ifExport(Class<?> type, ServiceContainer.ServiceStatus status) {
        return new event(type, status);
    }
}
