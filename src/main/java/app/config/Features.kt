/*
 * Three nullable feature flags, all defaulting to null, which stays distinct from false.
 */
package app.config

import java.io.Serializable

data class Features(
  val subscription: Boolean? = null,
  val videoCall: Boolean? = null,
  val hints: Boolean? = null
) : Serializable
