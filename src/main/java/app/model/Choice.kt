package app.model

import java.io.Serializable

// The selected flag is accepted but not kept.
class Choice(
    val key: String?,
    val type: String?,
    val name: String?,
    val url: String?,
    selected: Boolean?
) : Serializable
