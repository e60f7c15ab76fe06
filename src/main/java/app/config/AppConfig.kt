/*
 * Serializable value pairing a version number with a minimum version.
 */
package app.config

import java.io.Serializable

data class AppConfig(
  val version: Long,
  val minVersion: Long
) : Serializable
