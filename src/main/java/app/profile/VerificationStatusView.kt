/*
 * Shows whether the user's profile verification is accepted and routes taps by the last status
 * received. Each profile emission updates state, swaps which of the two text views is visible,
 * sets its text and shows or suspends the hint. handleClick reads state, navigating to
 * verification for Neutral and refreshing the matching info source for the other statuses.
 */
package app.profile

import android.view.View
import android.widget.TextView
import app.binding.Refreshable
import app.dialog.DialogBuilder
import app.events2.AccessStatus
import app.hint.HintController
import app.host.BaseBridge
import app.host.Bridge
import app.navigation2.AccountDestinationFive as VerificationDestination
import app.ui.fragment.DestroyableActions
import app.profile3.User
import love.magicmirror.R

class VerificationStatusView(
	private val interactor: Bridge,
	private val verifiedText: TextView,
	private val unverifiedText: TextView,
	private val dialog: HintController,
	private val pendingInfo: Refreshable<Boolean>,
	private val acceptedInfo: Refreshable<Boolean>,
	private val deniedInfo: Refreshable<Boolean>
) : DestroyableActions() {
	/**
	 * Starts Neutral, so a tap before the first profile emission navigates to the verification
	 * screen.
	 */
	private var state: AccessStatus = AccessStatus.Neutral

	init {
		// Initial visibility matches the Neutral state.
		verifiedText.visibility = View.GONE
		unverifiedText.visibility = View.VISIBLE
		addOnDestroyAction(
			(interactor as BaseBridge).network.profile().subscribe(this::updateUser))
		verifiedText.setOnClickListener { handleClick() }
		unverifiedText.setOnClickListener { handleClick() }
		addOnDestroyAction(
			this.deniedInfo.observe { isAccepted ->
				if (isAccepted) {
					interactor.downloads.navigate(VerificationDestination)
				}
			})
	}

	override fun onDestroyed() {
		dialog.suspend()
	}

	private fun updateUser(user: User?) {
		// A null user or null verification falls back to Neutral.
		this.state = user?.profile?.verification ?: AccessStatus.Neutral
		val isAccepted = this.state == AccessStatus.Accepted
		verifiedText.visibility = if (isAccepted) View.VISIBLE else View.GONE
		unverifiedText.visibility = if (isAccepted) View.GONE else View.VISIBLE
		if (isAccepted) {
			dialog.suspend()
		} else {
			dialog.show()
		}
		when (this.state) {
			// Denied shows the same text as Neutral.
			AccessStatus.Neutral -> unverifiedText.setText(R.string.profile_not_verified)
			AccessStatus.Pending -> unverifiedText.setText(R.string.profile_verifying)
			AccessStatus.Accepted -> verifiedText.setText(R.string.profile_verified)
			AccessStatus.Denied -> unverifiedText.setText(R.string.profile_not_verified)
		}
	}

	fun handleClick() {
		// The hint is dismissed before any navigation or info refresh.
		dialog.dismiss()
		when (state) {
			AccessStatus.Neutral -> interactor.downloads.navigate(VerificationDestination)
			AccessStatus.Pending -> pendingInfo.refresh()
			AccessStatus.Accepted -> acceptedInfo.refresh()
			AccessStatus.Denied -> deniedInfo.refresh()
		}
	}
}
