/*
 * Height row label from the downloaded lookup, after toInt; a missing height gives null.
 */
package app.profile2

import app.profile3.User

class HeightLabelGetter(private val fieldsFactory: ProfileFieldsFactory) : (User) -> String? {
    override fun invoke(user: User) =
            user.profile.height?.let { fieldsFactory.interactor.downloads().get().getHeightLabel(it.toInt()) }
}
