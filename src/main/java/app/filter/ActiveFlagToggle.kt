/*
 * Switch callback that stores its checked state as the photo field of a new filter copy.
 */
package app.filter

import kotlin.jvm.internal.Lambda

internal class ActiveFlagToggle(private val viewModel: FilterViewModel): Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) { viewModel.filter = viewModel.filter.copy(photo = value) }
}
