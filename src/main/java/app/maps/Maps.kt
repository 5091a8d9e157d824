/*
 * Copies a map by size: the shared empty map for none, a singleton map for one entry, else an
 * insertion-ordered LinkedHashMap copy.
 */
package app.maps

import java.util.Collections
import java.util.LinkedHashMap

public fun <K, V> emptyMap(): Map<K, V> = kotlin.collections.emptyMap()

public fun <K, V> Map<out K, V>.toMap(): Map<K, V> {
    return when (size) {
        0 -> emptyMap()
        1 -> toSingletonMap()
        else -> toLinkedHashMap()
    }
}

public fun <K, V> Map<out K, V>.toLinkedHashMap(): Map<K, V> {
    return LinkedHashMap(this)
}

public fun <K, V> Map<out K, V>.toSingletonMap(): Map<K, V> {
    // The map must be non-empty here, because next() throws NoSuchElementException when there is
    // no entry.
    val single = entries.iterator().next()
    return Collections.singletonMap(single.key, single.value)
}
