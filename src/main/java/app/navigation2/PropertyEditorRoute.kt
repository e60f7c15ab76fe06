/*
 * Opens the property editor for one profile property, passed as the "param" extra. For putExtra to
 * compile, the property must be Serializable or Parcelable.
 */
package app.navigation2

import android.content.Context
import android.content.Intent
import app.account.ProfileInitState
import app.screen.myprofile.edit.property.ProfilePropertyEditorActivity

class PropertyEditorRoute(property: ProfileInitState.ProfileProperty) :
    Destination.ConfigurableDestination({context: Context ->
    Intent(context, ProfilePropertyEditorActivity::class.java).putExtra("param", property)
})
