package app.collections

import java.util.Collections

fun <K,V> mapOf(vararg pairs: Pair<K, V>): Map<K,V> {
    // Returns the shared empty map when no pairs are given; otherwise a LinkedHashMap pre-sized
    // for all pairs, keeping insertion order.
    return if (pairs.isNotEmpty()) pairs.toMap(LinkedHashMap<K, V>(Capacity(pairs.size))) else emptyMap()
}



operator fun <K,V> Map<out K,V>.plus(pair: Pair<K, V>): Map<K,V> {
    return if (isEmpty()) {
        Collections.singletonMap(pair.first, pair.second)
    } else {
        // Copies the receiver so the original map is never modified; an existing key is replaced.
        LinkedHashMap<K, V>(this).apply { put(pair.first, pair.second) }
    }
}

fun <K,V> Iterable<Pair<K,V>>.toMap(): Map<K,V> {
    // An Iterable that is not a Collection is copied into a LinkedHashMap directly.
    if (this !is Collection<*>) return toMap(LinkedHashMap<K, V>())
    val size = this.size
    return when (size) {
        0 -> emptyMap()
        1 -> {
            // Works for any one-element collection, including a Set.
            val pair = first()
            Collections.singletonMap(pair.first, pair.second)
        }
        else -> toMap(LinkedHashMap<K, V>(Capacity(size)))
    }
}



fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K,V>>.toMap(destination: M): M {
    // A later pair with a duplicate key overwrites the earlier value.
    forEach { destination[it.first] = it.second }
    return destination
}
