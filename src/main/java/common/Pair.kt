package common

/**
 * A value together with the label it is shown under, e.g. a row of a suggestion list.
 */
data class Pair<V, L>(
    @JvmField val value: V,
    @JvmField val label: L
)
