/*
 * Turns one enum-backed property of a user into display text by handing the choice map, the user
 * and the property key to the shared downloads formatter.
 */
package app.features

import app.model.Choice
import app.profile3.User

class EnumValueSelector(
    private val profile: ProfileViewModel,
    private val enumValues: Map<String, List<Choice>>,
    private val propertyKey: String
) : (User) -> String? {
    operator override fun invoke(user: User): String? =
        profile
            .interactor
            .downloads
            .formatter
            .formatEnum(enumValues, user, propertyKey)
}
