/*
 * Serializable value with video, background and thumbnail URLs, two slogan lines and a slogan
 * color, all optional.
 */
package datamodels

import java.io.Serializable

data class LandingData(
        val videoUrl: String? = null,
        val backgroundUrl: String? = null,
        val backgroundThumbnailUrl: String? = null,
        val sloganFirstLine: String? = null,
        val sloganSecondLine: String? = null,
        val sloganColor: String? = null
) : Serializable
