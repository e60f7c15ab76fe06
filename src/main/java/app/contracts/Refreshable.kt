package app.contracts

/**
 * A list the user can pull down to refresh; the refresh actions are added on the implementation.
 */
interface Refreshable
