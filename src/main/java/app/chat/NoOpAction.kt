/*
 * An invocable action that does nothing when called.
 */
package app.chat

class NoOpAction {
  operator fun invoke() {}
}
