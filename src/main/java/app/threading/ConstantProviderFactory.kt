package app.threading

import okhttp3.Call as f_2
import okhttp3.EventListener as t_2

/**
 * [t_2.b_2] implementation that always returns the same
 * delegate instance.
 */
internal class ConstantProviderFactory(
    private val delegate: t_2
) : t_2.Factory {
    /**
     * The key is ignored, so every lookup returns the same instance.
     */
    override fun create(key: f_2): t_2 {
        return delegate
    }
}
