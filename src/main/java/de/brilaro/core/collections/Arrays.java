package de.brilaro.core.collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Helpers for arrays.
 */
public final class Arrays {

    private Arrays() {
    }

    public static <T> boolean contains(T[] array, T item) {
        if (array == null) {
            return false;
        }
        for (T t : array) {
            if (Objects.equals(t, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new modifiable list of the array's items.
     */
    public static <T> List<T> toList(T[] array) {
        return new ArrayList<>(java.util.Arrays.asList(array));
    }

    /**
     * Copy on write: the change is made to a list copy of the array, and a new array of the same
     * type is returned, so readers of the old array never see a change.
     */
    public static <T> T[] cow(T[] array, Consumer<List<T>> change) {
        List<T> copy = toList(array);
        change.accept(copy);
        return copy.toArray(java.util.Arrays.copyOf(array, 0));
    }
}
