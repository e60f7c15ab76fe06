package app.userlist

/** This function replaces regular spaces with non-breaking spaces. */
object NonBreakingSpaceFunction : Function1<String, String> {
    /**
     * Keeps multi-word items on one line when text wraps.
     */
    override fun invoke(text: String): String = text.replace(" ", "\u00A0")
}
