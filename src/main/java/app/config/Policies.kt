/*
 * Optional policy document URLs, each defaulting to null.
 */
package app.config

import java.io.Serializable

data class Policies(
  val termsOfServiceUrl: String? = null,
  val privacyPolicyUrl: String? = null,
  val moderationPolicyUrl: String? = null
) : Serializable
