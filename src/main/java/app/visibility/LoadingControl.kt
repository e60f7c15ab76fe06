package app.visibility

import app.binding.ValueSource

/**
 * Shows a loading animation while at least one lock is held. Callers know it as LoadingState or
 * LoadingSource too.
 */
interface LoadingControl : ProfileSection {
    /**
     * Returns the release of the lock.
     */
    fun acquireLock(): () -> Unit

    fun clear()

    fun getAnimationActive(): ValueSource<Boolean>

    /**
     * Shows loading until the returned release runs; the same as acquireLock.
     */
    fun loading(): () -> Unit = acquireLock()

    /**
     * True while the loading animation is active.
     */
    fun isLoading(): ValueSource<Boolean> = getAnimationActive()

    /**
     * Same as [isLoading].
     */
    fun state(): ValueSource<Boolean> = getAnimationActive()

    val active: ValueSource<Boolean>
        get() = getAnimationActive()
}
