/*
 * Finds the annotated instance fields of a class hierarchy and converts attribute text to and from
 * field values. The marshaller and unmarshaller walk the list from mappedFields. They use the name
 * helpers to find attributes and list wrappers, listItemType to pick the class of each entry, and
 * parse and format to convert values. Non-enum values go through String.valueOf, and enums through
 * their constant names.
 */
package de.brilaro.xml.serializer.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The mapped fields of a class and the conversion of attribute values, shared by
 * {@link XMLUnmarshaller} and {@link XMLMarshaller}.
 */
final class Reflection {

    private Reflection() {
    }

    /**
     * The annotated fields of the class and its superclasses, superclass fields first.
     */
    static List<Field> mappedFields(Class<?> type) {
        // Walking up from the class and inserting each class at the front reverses the walk; for C
        // extends B, the chain becomes [B, C].
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> out = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields are skipped even when they carry an annotation.
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                if (f.isAnnotationPresent(Attribute.class) || f.isAnnotationPresent(ElementList.class)) {
                    // Needed so the marshaller and unmarshaller can get and set private fields.
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    static String attributeName(Field f) {
        String n = f.getAnnotation(Attribute.class).name();
        return n.isEmpty() ? f.getName() : n;
    }

    static String listName(Field f) {
        String n = f.getAnnotation(ElementList.class).name();
        return n.isEmpty() ? f.getName() : n;
    }

    static Class<?> listItemType(Field f) {
        Type t = f.getGenericType();
        if (t instanceof ParameterizedType) {
            // Only the first type argument counts; for List<List<X>> the raw List class is
            // returned, while a wildcard or type variable ends in the exception.
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
            if (arg instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) arg).getRawType();
            }
        }
        throw new IllegalArgumentException("list field without item class: " + f);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object parse(Class<?> type, String value) {
        // Strings keep their spaces; every other type is trimmed first, so " 42 " parses as 42.
        if (type == String.class) {
            return value;
        }
        String v = value.trim();
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(v);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(v);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(v);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(v);
        }
        if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf gives false for any text but "true" in any case, so a bad boolean
            // never throws.
            return Boolean.valueOf(v);
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(v);
        }
        if (type.isEnum()) {
            // Matches the exact constant name that format writes, so enum values survive a round
            // trip.
            return Enum.valueOf((Class<? extends Enum>) type, v);
        }
        throw new IllegalArgumentException("no attribute type: " + type);
    }

    static String format(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }

    static <T> T instantiate(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
            // Allows a private no-argument constructor; a missing constructor or one that throws
            // becomes an IllegalArgumentException.
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't create " + type.getName(), e);
        }
    }
}
