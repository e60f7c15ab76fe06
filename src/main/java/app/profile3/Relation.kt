/*
 * Records likes and blocks in both directions, a sent report and a favourite mark between two
 * users.
 */
package app.profile3

import java.io.Serializable

data class Relation(
        val likeSent: Boolean,
        val likeReceived: Boolean,
        val blockSent: Boolean,
        val blockReceived: Boolean,
        val reportSent: Boolean,
        val favourite: Boolean,
) : Serializable
