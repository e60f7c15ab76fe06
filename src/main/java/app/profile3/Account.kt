/*
 * Holds a user's account data: confirmed and pending email, linked sign-in ids, review flags,
 * notification settings, profile completion, subscription span and call seconds.
 */
package app.profile3

import java.io.Serializable

data class Account(
    val verifiedEmail: String?,
    val pendingEmail: String?,
    val facebookId: String?,
    val appleId: String?,
    val showAge: Boolean,
    val settings: app.profile3.AccountSettings?,
    val avatarReviewed: Boolean,
    val userReviewed: Boolean,
    val profileCompletion: Int?,
    val lang: String?,
    val subscriptionStart: Long?,
    val subscriptionEnd: Long?,
    val videoCallSeconds: Int?,
) : Serializable
