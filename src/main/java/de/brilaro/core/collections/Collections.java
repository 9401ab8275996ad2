package de.brilaro.core.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Small functional helpers over collections. The lists returned are new ArrayLists.
 */
public final class Collections {

    private Collections() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T, R> List<R> map(Iterable<T> items, Function<? super T, ? extends R> fn) {
        ArrayList<R> out = new ArrayList<>();
        for (T t : items) {
            out.add(fn.apply(t));
        }
        return out;
    }

    /**
     * The lists that fn gives for each item, one after the other.
     */
    public static <T, R> List<R> flatMap(Iterable<T> items, Function<? super T, ? extends Iterable<? extends R>> fn) {
        ArrayList<R> out = new ArrayList<>();
        for (T t : items) {
            Iterable<? extends R> part = fn.apply(t);
            if (part != null) {
                for (R r : part) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public static <T> List<T> filter(Iterable<T> items, Predicate<? super T> p) {
        ArrayList<T> out = new ArrayList<>();
        for (T t : items) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * The first item that matches, or null.
     */
    public static <T> T first(Iterable<T> items, Predicate<? super T> p) {
        for (T t : items) {
            if (p.test(t)) {
                return t;
            }
        }
        return null;
    }

    public static <T> boolean any(Iterable<T> items, Predicate<? super T> p) {
        for (T t : items) {
            if (p.test(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if every item matches, so also for no items.
     */
    public static <T> boolean all(Iterable<T> items, Predicate<? super T> p) {
        for (T t : items) {
            if (!p.test(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The items grouped by their key, the groups in the order their keys first appear.
     */
    public static <K, T> Map<K, List<T>> groupBy(Iterable<T> items, Function<? super T, ? extends K> key) {
        Map<K, List<T>> out = new LinkedHashMap<>();
        for (T t : items) {
            out.computeIfAbsent(key.apply(t), k -> new ArrayList<>()).add(t);
        }
        return out;
    }

    /**
     * The items as "[a, b, c]"; "null" for null.
     */
    public static String toString(Iterable<?> items) {
        if (items == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append(']').toString();
    }

    public static String toString(Object[] items) {
        return items == null ? "null" : toString(Arrays.asList(items));
    }
}
