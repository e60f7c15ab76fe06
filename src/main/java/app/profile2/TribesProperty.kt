/*
 * Builds display text from the profile's languages. Each language goes through the formatter's
 * formatName, names it returns null for are dropped, and the rest are joined with the separator
 * below. With no languages, or none formatted, null is passed to textOrNotSet.
 */
package app.profile2

import app.profile3.User

internal class TribesProperty(private val owner: ProfileFieldsFactory) : (User) -> String? {
    override fun invoke(user: User): String? {
        val languages = user.profile.languages
        val translated = languages?.mapNotNull {
            owner.interactor.downloads.formatter.formatName(it)
        }?.takeIf { it.isNotEmpty() }
        return owner.textOrNotSet(translated?.joinToString("  \u00b7\u00a0\u00a0"))
    }
}
