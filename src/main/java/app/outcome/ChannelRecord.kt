package app.outcome

import notifications.channel.MessageChannel

/**
 * Holds a name together with its channel.
 */
internal open class ChannelRecord(val name: String?, val channel: MessageChannel)
