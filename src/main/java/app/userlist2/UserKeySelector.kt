/*
 * Keys each user by its integer userId for the keyed source.
 */
package app.userlist2

import app.profile3.User

object UserKeySelector : (User) -> Int {
  override fun invoke(user: User) = user.userId
}
