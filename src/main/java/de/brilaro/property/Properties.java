/*
 * Backs property interfaces with dynamic proxies: create attaches a Values handler, and each
 * property method returns one cached Value that reads and writes the handler's name-to-value map.
 * Only set values and nested sets created on first read live in that map; unset properties fall
 * back to their Define annotation on every read. serialize flattens the map recursively into
 * "outer.inner" keys. deserialize sends each key back through Values.read, which finds the method
 * by the first key segment and parses the text by the property's type argument.
 */
package de.brilaro.property;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sets of properties declared as interfaces: each method without parameters that returns a
 * {@link PropertyRead}, {@link PropertyWrite} or {@link Property} is one property, named after
 * the method, with the default its Define annotation gives. A property whose type is itself such
 * an interface holds a nested set. {@link #create(Class)} makes an instance that keeps the values;
 * {@link #serialize(Object)} and {@link #deserialize(Class, Map)} turn the set values into strings
 * and back, types other than strings, numbers, booleans and enums through a registered
 * {@link PropertyStringSerializer}.
 */
public final class Properties {

    /**
     * Turns values of one type into strings and back.
     */
    public interface PropertyStringSerializer {
        String serialize(Object property);

        Object deserialize(Class<?> loadAs, String serializedProperty);

        Class<?> getType();

        /**
         * Written before the text, so that a value is only read back by the serializer that wrote
         * it.
         */
        String getId();
    }

    /**
     * Keyed by the type each serializer reports, so a later registration for the same type
     * replaces the earlier one.
     */
    private static final Map<Class<?>, PropertyStringSerializer> sSerializers = new HashMap<>();

    private Properties() {
    }

    public static synchronized void registerSerializer(PropertyStringSerializer serializer) {
        sSerializers.put(serializer.getType(), serializer);
    }

    /**
     * Matches by assignability, so a serializer for an interface also serves its implementing
     * classes; when several fit, the map's iteration order decides. Null means none, which parse
     * and format turn into IllegalArgumentException.
     */
    private static synchronized PropertyStringSerializer serializerFor(Class<?> type) {
        for (Map.Entry<Class<?>, PropertyStringSerializer> e : sSerializers.entrySet()) {
            if (e.getKey().isAssignableFrom(type)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * A new set of the interface's properties, all at their defaults.
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> type) {
        // Each call makes a new Values handler, so every created set keeps its own values.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Values(type));
    }

    /**
     * The values that were set (defaults are left out), nested ones as "outer.inner".
     */
    public static Map<String, String> serialize(Object properties) {
        Map<String, String> out = new TreeMap<>();
        // An empty prefix keeps top-level keys free of a leading dot; the TreeMap returns keys
        // sorted, e.g. "a.x" before "b".
        values(properties).write("", out);
        return out;
    }

    /**
     * A new set of the interface's properties with the given values; unknown names are ignored.
     */
    public static <T> T deserialize(Class<T> type, Map<String, String> serialized) {
        T t = create(type);
        Values v = values(t);
        for (Map.Entry<String, String> e : serialized.entrySet()) {
            // Each key is routed on its own, so entry order does not matter; text that fails to
            // parse throws out of deserialize.
            v.read(e.getKey(), e.getValue());
        }
        return t;
    }

    private static Values values(Object properties) {
        return (Values) Proxy.getInvocationHandler(properties);
    }

    private static boolean isPropertyMethod(Method m) {
        return m.getParameterCount() == 0 && PropertyRead.class.isAssignableFrom(m.getReturnType());
    }

    /**
     * Takes the first type argument of the return type: Property<Integer> gives Integer and
     * Property<List<String>> gives the raw List. A raw return type, wildcard or type variable
     * gives Object.class.
     */
    private static Class<?> valueType(Method m) {
        Type t = m.getGenericReturnType();
        if (t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
            if (arg instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) arg).getRawType();
            }
        }
        return Object.class;
    }

    private static boolean isNested(Method m) {
        Class<?> type = valueType(m);
        // An interface type means a nested set unless DefineObject supplies the value through its
        // factory.
        return type.isInterface() && m.getAnnotation(DefineObject.class) == null;
    }

    /**
     * The first annotation found in this order wins, e.g. DefineString before DefineInt; with none
     * the default is null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object defaultOf(Method m) {
        DefineString s = m.getAnnotation(DefineString.class);
        if (s != null) {
            return s.value();
        }
        DefineFloat f = m.getAnnotation(DefineFloat.class);
        if (f != null) {
            return f.value();
        }
        DefineInt i = m.getAnnotation(DefineInt.class);
        if (i != null) {
            return i.value();
        }
        DefineBoolean b = m.getAnnotation(DefineBoolean.class);
        if (b != null) {
            return b.value();
        }
        DefineEnum e = m.getAnnotation(DefineEnum.class);
        if (e != null) {
            return Enum.valueOf((Class<? extends Enum>) valueType(m), e.value());
        }
        DefineObject o = m.getAnnotation(DefineObject.class);
        if (o != null) {
            try {
                // A new factory and a new object are made on each read of an unset property. The
                // factory needs an accessible no-argument constructor, or the read throws
                // IllegalStateException.
                return o.factory().getDeclaredConstructor().newInstance().createObject();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("can't make the default of " + m, ex);
            }
        }
        return null;
    }

    private static Object clamp(Method m, Object value) {
        DefineFloat f = m.getAnnotation(DefineFloat.class);
        if (f != null && value instanceof Float) {
            // Clamps only when the annotation matches the boxed value type: with min 0 and max 10,
            // setting 12.5f stores 10.0f. Other values pass unchanged.
            return Math.max(f.min(), Math.min(f.max(), (Float) value));
        }
        DefineInt i = m.getAnnotation(DefineInt.class);
        if (i != null && value instanceof Integer) {
            return Math.max(i.min(), Math.min(i.max(), (Integer) value));
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(Class<?> type, String text) {
        if (type == String.class) {
            return text;
        }
        if (type == Float.class) {
            return Float.valueOf(text);
        }
        if (type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == Double.class) {
            return Double.valueOf(text);
        }
        if (type == Boolean.class) {
            // Never fails: any text but "true", ignoring case, becomes false.
            return Boolean.valueOf(text);
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, text);
        }
        PropertyStringSerializer s = serializerFor(type);
        if (s == null) {
            throw new IllegalArgumentException("no serializer for " + type);
        }
        // format stores serializer output as id, colon, text; the prefix check rejects text
        // written by another serializer before the rest is deserialized.
        String prefix = s.getId() + ":";
        if (!text.startsWith(prefix)) {
            throw new IllegalArgumentException("not written by " + s.getId() + ": " + text);
        }
        return s.deserialize(type, text.substring(prefix.length()));
    }

    private static String format(Object value) {
        // Numbers are written by toString, so the text carries no type; parse picks the class from
        // the property's declared type.
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        PropertyStringSerializer s = serializerFor(value.getClass());
        if (s == null) {
            throw new IllegalArgumentException("no serializer for " + value.getClass());
        }
        return s.getId() + ":" + s.serialize(value);
    }

    /**
     * The values of one set, and the property objects that read and write them.
     */
    private static final class Values implements java.lang.reflect.InvocationHandler {
        private final Class<?> mType;
        /**
         * Insertion order fixes the order in which write emits values and isEmpty checks them.
         */
        private final Map<String, Object> mValues = new LinkedHashMap<>();
        private final Map<String, Value> mProperties = new HashMap<>();

        Values(Class<?> type) {
            mType = type;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return mType.getSimpleName() + mValues;
                }
            }
            if (!isPropertyMethod(method)) {
                throw new UnsupportedOperationException("no property: " + method);
            }
            synchronized (this) {
                return mProperties.computeIfAbsent(method.getName(), n -> new Value(method));
            }
        }

        synchronized boolean isEmpty() {
            for (Map.Entry<String, Object> e : mValues.entrySet()) {
                Object v = e.getValue();
                // The set is empty only if every stored value is an empty nested set; any other
                // stored value, even null, makes it non-empty.
                if (!(v != null && Proxy.isProxyClass(v.getClass()) && values(v).isEmpty())) {
                    return false;
                }
            }
            return true;
        }

        private Method method(String name) {
            for (Method m : mType.getMethods()) {
                if (m.getName().equals(name) && isPropertyMethod(m)) {
                    return m;
                }
            }
            return null;
        }

        /**
         * Nested sets recurse with the key and a dot added to the prefix, so prefix "a." and key
         * "b" give "a.b."; null values are skipped.
         */
        synchronized void write(String prefix, Map<String, String> out) {
            for (Map.Entry<String, Object> e : mValues.entrySet()) {
                Object v = e.getValue();
                if (v != null && Proxy.isProxyClass(v.getClass())) {
                    values(v).write(prefix + e.getKey() + ".", out);
                } else if (v != null) {
                    out.put(prefix + e.getKey(), format(v));
                }
            }
        }

        /**
         * Only the first dot splits, so "a.b.c" has property a's nested set read "b.c". Unknown
         * names are ignored, as are dotted keys of plain properties and plain keys of nested ones.
         */
        void read(String key, String text) {
            int dot = key.indexOf('.');
            String name = dot < 0 ? key : key.substring(0, dot);
            Method m = method(name);
            if (m == null) {
                return;
            }
            Value p = (Value) invoke(null, m, null);
            if (dot >= 0) {
                if (isNested(m)) {
                    // get creates and stores the nested set when it is missing, before the nested
                    // set reads the rest of the key.
                    values(p.get()).read(key.substring(dot + 1), text);
                }
            } else if (!isNested(m)) {
                // set clamps, so the text "99" for a DefineInt with max 10 is stored as 10.
                p.set(parse(valueType(m), text));
            }
        }

        /**
         * One property of the set.
         */
        private final class Value implements Property<Object> {
            private final Method mMethod;

            Value(Method method) {
                mMethod = method;
            }

            private String name() {
                return mMethod.getName();
            }

            @Override
            public Object get() {
                synchronized (Values.this) {
                    // Checks for the key, not for null, so a property set to null reads as null
                    // and not as its default; defaults are never stored.
                    if (mValues.containsKey(name())) {
                        return mValues.get(name());
                    }
                    if (isNested(mMethod)) {
                        Object nested = create(valueType(mMethod));
                        mValues.put(name(), nested);
                        return nested;
                    }
                    return defaultOf(mMethod);
                }
            }

            @Override
            public void set(Object value) {
                synchronized (Values.this) {
                    mValues.put(name(), clamp(mMethod, value));
                }
            }

            @Override
            public boolean isEmpty() {
                synchronized (Values.this) {
                    // An unset or null value is empty; a stored nested set is empty only if it
                    // holds no set values.
                    Object v = mValues.get(name());
                    if (v == null) {
                        return true;
                    }
                    return Proxy.isProxyClass(v.getClass()) && values(v).isEmpty();
                }
            }
        }
    }
}
