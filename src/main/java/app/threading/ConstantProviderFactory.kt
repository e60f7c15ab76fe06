package app.threading

import vh.f_2
import vh.t_2

/**
 * [t_2.b_2] implementation that always returns the same
 * delegate instance.
 */
internal class ConstantProviderFactory(
    private val delegate: t_2
) : t_2.b_2 {
    /**
     * The key is ignored, so every lookup returns the same instance.
     */
    override fun a(key: f_2): t_2 {
        return delegate
    }
}
