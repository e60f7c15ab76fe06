/*
 * Widens a user's integer userId to Long for the adapter's item ids.
 */
package app.userlist2

import app.profile3.User

object UserIdSelector : (User) -> Long {
  override fun invoke(user: User) = user.userId.toLong()
}
