package avatars

/**
 * An avatar given by the address of its image.
 */
class UrlAvatar(private val url: String) : AvatarSource {

    /**
     * Returns the address exactly as it was passed to the constructor.
     */
    fun url(): String = url
}
