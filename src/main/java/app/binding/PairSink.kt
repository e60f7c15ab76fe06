package app.binding

/**
 * A stream of value pairs that also accepts the pairs it passes on.
 */
interface PairSink<T1, T2> : PairBinder<T1, T2> {
    /**
     * Publishes the pair to every handler added through bind.
     */
    fun acceptPair(t1: T1, t2: T2)
}
