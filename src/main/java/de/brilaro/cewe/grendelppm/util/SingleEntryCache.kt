/*
 * Caches one key-value pair, with keys compared by ==. A lookup with another key computes the
 * value and replaces the stored entry.
 */
package de.brilaro.cewe.grendelppm.util

class SingleEntryCache<K, V> {

    var entry: Pair<K, V>? = null

    fun getOrPut(
        key: K,
        defaultValue: () -> V
    ): V {
        entry?.let { (entryKey, entryValue) ->
            if (entryKey == key) {
                return entryValue
            }
        }
        return defaultValue().also {
            entry = key to it
        }
    }
}
