/*
 * Maps the account's lang to a language name; null when the account or lang is missing.
 */
package app.profile2

import app.profile3.User

class LanguageLabelGetter(private val fieldsFactory: ProfileFieldsFactory) : (User) -> String? {
    override fun invoke(user: User) =
            user.account?.lang?.let { fieldsFactory.interactor.downloads().get().getLanguageName(it) }
}
