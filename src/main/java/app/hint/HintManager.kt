/*
 * Coordinates hint spotlights. show and showOnView build a spotlight for an anchor and, once the
 * hints feature is on and the hint is still pending in HintState, register it in adapters. The
 * returned SingleShot queues it in shownHints, whose head is the hint made visible. Dismissing
 * hides it, reveals the next queued hint and removes its id from the pending set.
 */
package app.hint

import android.app.Activity
import android.view.View
import app.di.AppComponents
import love.magicmirror.R

class HintManager(val activity: Activity, val framework: AppComponents) {
	enum class HintType(val id: Int, val iconId: Int, val titleId: Int, val textId: Int) {
		ListItemStyle(1, R.drawable.ic_userlist_menu_medium, R.string.hint_listitem_style_title, R.string.hint_listitem_style_details),
		XxxAlbum(2, R.drawable.ic_visible, R.string.hint_xxx_album_title, R.string.hint_xxx_album_details),
		HideVisit(3, R.drawable.ic_invisible, R.string.hint_hide_visit_title, R.string.hint_hide_visit_details),
		Favourites(4, R.drawable.ic_visible, R.string.hint_favourites_title, R.string.hint_favourites_details),
		ProfileVerification(5, R.drawable.ic_verified, R.string.hint_verify_profile_title, R.string.hint_verify_profile_details),
		EmailVerification(6, R.drawable.ic_verified, R.string.hint_confirm_email_title, R.string.hint_confirm_email_details),
		Block(7, R.drawable.ic_action_block, R.string.hint_block_title, R.string.hint_block_details),
		OnlineMode(8, R.drawable.online_mode_now, R.string.hint_online_mode_title, R.string.hint_online_mode_details),
		MyLocation(9, R.drawable.ic_location, R.string.hint_my_location_title, R.string.hint_my_location_details),
	}

	interface HintManagerOwner : HintManagerHost {
		override fun getManager(): HintManager
	}

	/**
	 * What an activity showing hints offers its fragments; the manager is read as manager (from
	 * [HintManagerSource]) or as hintManager.
	 */
	interface HintManagerHost : HintManagerSource {
		val hintManager: HintManager
			get() = getManager()
	}

	/**
	 * The default state lists every HintType id as pending.
	 */
	private val hintState = framework.state.provide(HintState::class.java, HintState(HintType.values().map(HintType::id)), true)
	private val features = framework.state.features

	/**
	 * Hints asked to show, in order; the first entry is the visible one and switchToNext advances
	 * it.
	 */
	private val shownHints = mutableListOf<Pair<HintType, HintSpotlight>>()

	/**
	 * Spotlights that passed the feature and pending checks, keyed by hint; an existing entry
	 * blocks registering the same hint again.
	 */
	val adapters = HashMap<HintType, HintSpotlight>()

	fun show(hint: HintType, x: Int, y: Int): HintController {
		val anchor = ToolbarItemAnchor(activity, x, y)
		val spotlight = HintSpotlight(anchor, activity.window.decorView.findViewById(R.id.hint_overlay), hint)

		// The nested observers rerun the pending check on each feature or state update, and the
		// adapters guard keeps a spotlight from getting a second dismiss listener.
		features.observe {
			if(it.hints == true) {
				hintState.observe {
					if(hint.id in it.pending && hint !in adapters) {
						spotlight.addListener { dismiss2(hint) }
						adapters[hint] = spotlight
					}
				}
			}
		}

		return SingleShot(hint)
	}

	/**
	 * Same as [show]: the hint points at the item [itemId] of the toolbar or bottom navigation
	 * [toolbarId].
	 */
	fun hintForMenuItem(hint: HintType, toolbarId: Int, itemId: Int): HintController = show(hint, toolbarId, itemId)

	/**
	 * Same as [show]; the controller is a [SingleShot].
	 */
	fun singleShot(hint: HintType, toolbarId: Int, itemId: Int): HintController = show(hint, toolbarId, itemId)

	fun showOnView(hint: HintType, view: View): HintController {
		val anchor = ViewWrapperAnchor(view)
		val spotlight = HintSpotlight(anchor, activity.window.decorView.findViewById(R.id.hint_overlay), hint)

		features.observe{
			if (it.hints == true) {
				hintState.observe {
					if(hint.id in it.pending && hint !in adapters) {
						spotlight.addListener { dismiss2(hint) }
						adapters[hint] = spotlight
					}
				}
			}
		}

		return SingleShot(hint)
	}

	/**
	 * Hides the hint, shows the next queued one, forgets its spotlight and drops its id from the
	 * pending set so later show calls no longer register it.
	 */
	private fun dismiss2(hint: HintType) {
		switchToNext(hint)

		adapters.remove(hint)
		framework.state.provide(HintState::class.java, HintState(HintType.values().map(HintType::id)), true).updateValue { copy(pending = pending - hint.id) }
	}
	
	/**
	 * Example: with queue [A, B], switching from A hides A, leaves [B] and makes B visible;
	 * switching from a hint that is not queued only re-shows the head.
	 */
	private fun switchToNext(hint: HintType) {
		shownHints.firstOrNull { it.first == hint }?.second?.visible = false
		shownHints.removeAll { it.first == hint }
		shownHints.firstOrNull()?.second?.visible = true
	}

	inner class SingleShot(private val hint: HintType) : HintController {
		private var suspended = false

		override fun show() {
			suspended = false
			hintState.observe {
				// The suspended flag ignores updates arriving after suspend until show is called
				// again; a hint with no spotlight in adapters yet waits for a later state update.
				if (!suspended && hint.id in it.pending) {
					adapters[hint]?.let { adapter ->
						if (shownHints.isEmpty())
							adapter.visible = true
						if (shownHints.none { it.first == hint })
							shownHints.add(Pair(hint, adapter))
					}
				}
			}
		}

		/**
		 * The hint leaves the queue but stays pending, so a later show can queue it again.
		 */
		override fun suspend() {
			suspended = true
			switchToNext(hint)
		}

		override fun dismiss() {
			this@HintManager.dismiss2(hint)
		}
	}
}
