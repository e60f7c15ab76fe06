package app.notification2

import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat

/**
 * Makes the chat sender into a [Person] once the avatar icon has loaded; a null icon gives a
 * person with the name only.
 */
internal class IconCallback(
  private val user: User,
  private val onPerson: (Person) -> Unit
) : (IconCompat?) -> Unit {

  /**
   * The icon may be null; the person is still built and passed on.
   */
  override fun invoke(icon: IconCompat?) {
    val person = Person.Builder()
      .setName(user.name)
      .setIcon(icon)
      .build()
    this.onPerson.invoke(person)
  }
}
