package subscription

import java.io.Serializable

/**
 * Represents a subscription and stores its expiration time.
 */

data class Subscription(val expiration: Long) : Serializable
