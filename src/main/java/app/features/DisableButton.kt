package app.features

import androidx.annotation.StringRes
import app.binding.BindableText
import app.model.Choice

/**
 * Binds a profile row that shows the enum property propertyKey by its choice names; the row hides
 * while the user has no value for it.
 */
fun DisableButton(
    profile: ProfileViewModel,
    enumValues: Map<String, List<Choice>>,
    propertyKey: String,
    @StringRes resourceId: Int
): BindableText<String?> =
    profile.bind(resourceId, EnumValueSelector(profile, enumValues, propertyKey))
