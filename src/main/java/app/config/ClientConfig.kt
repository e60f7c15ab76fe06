/*
 * Serializable client configuration whose every field defaults to null, so callers may supply any
 * subset.
 */
package app.config

import java.io.Serializable

data class ClientConfig(
  val image: ImageConfig? = null,
  val socket: SocketConfig? = null,
  val app: AppConfig? = null,
  val policies: Policies? = null,
  val features: Features? = null,
  val agoraId: String? = null,
  val pingUrl: String? = null
) : Serializable
