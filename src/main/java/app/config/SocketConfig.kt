/*
 * Required socket url and port, with no defaults.
 */
package app.config

import java.io.Serializable

data class SocketConfig(
  val url: String,
  val port: Int
) : Serializable
