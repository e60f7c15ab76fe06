package app.state

import app.config.SessionConfig

/**
 * Completion callback that ignores the loaded session config.
 */
internal object NoOpConsumer : (SessionConfig) -> Unit {

    /**
     * One shared instance serves as the callback for every refresh.
     */
    override fun invoke(config: SessionConfig) = Unit
}
