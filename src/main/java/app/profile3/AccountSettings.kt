/*
 * Holds on/off notification flags for two channels, in-app and push, each with a general flag plus
 * message, request, like and visitor toggles.
 */
package app.profile3

import java.io.Serializable

data class AccountSettings(
    val inapp: Boolean,
    val inappMessages: Boolean,
    val inappRequests: Boolean,
    val inappLikes: Boolean,
    val inappVisitors: Boolean,
    val push: Boolean,
    val pushMessages: Boolean,
    val pushRequests: Boolean,
    val pushLikes: Boolean,
    val pushVisitors: Boolean,
) : Serializable
