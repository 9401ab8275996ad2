package std.datasource.cts.queries;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the query masters: one instance per master class, which makes the queries of its
 * kind and names the kind in a data source's capabilities.
 */
public final class Queries {

    private static final Map<Class<?>, Object> MASTERS = new HashMap<>();

    private Queries() {
    }

    public static synchronized <Q> Q getMaster(Class<Q> type) {
        Object master = MASTERS.get(type);
        if (master == null) {
            try {
                master = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a query master: " + type, e);
            }
            MASTERS.put(type, master);
        }
        return type.cast(master);
    }
}
