/*
 * Image settings: a required url plus nullable size and crop bounds, with no defaults.
 */
package app.config

import java.io.Serializable

data class ImageConfig(
  val url: String,
  val minWidth: Int?,
  val minHeight: Int?,
  val maxWidth: Int?,
  val maxHeight: Int?,
  val minCropSize: Int?,
  val maxCropSize: Int?
) : Serializable
