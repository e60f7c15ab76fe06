/*
 * Shows loadingView while any lock is held or its animation is still active. Meanwhile it hides
 * hiddenViews and locks the views in disable. acquireLock turns loadingView.animate on for the
 * first holder, and the release it returns turns it off after the last holder lets go. refresh
 * runs after each of these changes and whenever animationActive changes. clear drops every lock at
 * once.
 */
package app.ui2

import app.binding.MutableValue
import app.binding.ValueSource
import app.visibility.AnimationControl
import app.visibility.LoadingControl
import app.visibility.ProfileSection
import app.visibility.Visibility

class LoadingOverlay(
    private val loadingView: AnimationControl,
    private val hiddenViews: List<ProfileSection> = emptyList(),
    disable: List<Visibility> = emptyList()
) : LoadingControl {
    /**
     * Holds the release from disableGroup.acquireAll while loading. The null check means repeated
     * refreshes take the locks only once.
     */
    private var pendingRelease: (() -> Unit)? = null
    private val activeState: MutableValue<Boolean> = loadingView.animationActive
    private val pendingLocks = ArrayList<Any>()
    private val disableGroup = VisibilityGroup(disable)

    override var visible = true
        set(value) {
            if (value == field) {
                return
            }

            field = value

            refresh()
        }

    init {
        loadingView.animationActive.observe {
            refresh()
        }
    }

    fun refresh() {
        // Despite the name, this is true when idle: nothing is asked to animate and no animation
        // is still active.
        val loadingOverlayVisible = !loadingView.animate && !loadingView.animationActive.value

        loadingView.visible = visible && !loadingOverlayVisible
        for (view in hiddenViews) {
            view.visible = loadingOverlayVisible
        }
        if (loadingOverlayVisible) {
            pendingRelease?.invoke()
            pendingRelease = null
        } else {
            if (pendingRelease == null) {
                pendingRelease = disableGroup.acquireAll()
            }
        }
    }

    override fun clear() {
        pendingLocks.clear()
        loadingView.animate = false

        refresh()
    }

    override fun getAnimationActive(): ValueSource<Boolean> {
        return activeState
    }

    override fun acquireLock(): () -> Unit {
        val token = Any()

        if (pendingLocks.isEmpty()) {
            loadingView.animate = true

            refresh()
        }
        pendingLocks.add(token)

        // Removes only this caller's token. A release called after clear finds no token to remove.
        return {
            pendingLocks.remove(token)
            if (pendingLocks.isEmpty()) {
                loadingView.animate = false

                refresh()
            }
        }
    }
}
