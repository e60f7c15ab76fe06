/*
 * Weight row label from the downloaded lookup, after toInt; a missing weight gives null.
 */
package app.profile2

import app.profile3.User

class WeightLabelGetter(private val fieldsFactory: ProfileFieldsFactory) :(User) -> String?  {
    override fun invoke(user: User) =
            user.profile.weight?.let { fieldsFactory.interactor.downloads().get().getWeightLabel(it.toInt()) }
}
