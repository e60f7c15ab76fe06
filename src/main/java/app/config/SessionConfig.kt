/*
 * Optional session endpoints, an app id and feature flags, all defaulting to null.
 */
package app.config

import java.io.Serializable

data class SessionConfig(
  val socketUrl: String? = null,
  val pollUrl: String? = null,
  val agoraAppId: String? = null,
  val features: Features? = null
) : Serializable
