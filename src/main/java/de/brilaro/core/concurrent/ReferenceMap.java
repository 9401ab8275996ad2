package de.brilaro.core.concurrent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A thread-safe map that holds its values weakly: an entry whose value is no longer used elsewhere
 * disappears.
 */
public class ReferenceMap<K, V> {
    private final Map<K, WeakReference<V>> mMap = new HashMap<>();

    public synchronized V get(K key) {
        WeakReference<V> ref = mMap.get(key);
        V v = ref == null ? null : ref.get();
        if (ref != null && v == null) {
            mMap.remove(key);
        }
        return v;
    }

    public synchronized void put(K key, V value) {
        mMap.put(key, new WeakReference<>(value));
    }

    public synchronized V remove(K key) {
        WeakReference<V> ref = mMap.remove(key);
        return ref == null ? null : ref.get();
    }
}
