/*
 * Builds a NotificationItemViewModel for each row view, wrapping the row's child views in the
 * binding objects the view model writes to. It serves as the holder factory of the notification
 * list. The span arrays it holds are shared by every row it creates, and only the description
 * binding also gets a primary-color span provider.
 */
package app.notifications2

import android.content.Context
import android.view.View
import app.ui.base.ErrorSink
import app.events2.Event as IncomingEvent
import app.ui2.IconView
import app.textfield.HighlightTextBinding
import app.ui2.ViewVisibility
import app.image.ImageViewBinding
import love.magicmirror.R

class NotificationViewHolderFactory(
    private val fragment: NotificationsFragment,
    private val errorSink: ErrorSink,
    private val titleSpans: Array<Any>,
    private val timeSpans: Array<Any>,
    private val context: Context
): (View, IncomingEvent) -> NotificationItemViewModel {

    override fun invoke(view: View, notification: IncomingEvent): NotificationItemViewModel {
        // Views are looked up by id on every call, so the row layout must contain image,
        // description, new_indicator, time, ic_positive and ic_negative.
        return NotificationItemViewModel(
            interactor = fragment.viewModel,
            notification = notification,
            text = ImageViewBinding(
                imageView = view.findViewById(R.id.image),
                imageLoader = errorSink.dependencies().imageLoader,
                true
            ),
            actorText = HighlightTextBinding(
                textView = view.findViewById(R.id.description),
                spanProvider = PrimaryColorSpanProvider(context),
                spans = titleSpans
            ),
            section = ViewVisibility(
                view = view.findViewById(R.id.new_indicator),
                View.GONE
            ),
            message = HighlightTextBinding(
                textView = view.findViewById(R.id.time),
                spans = timeSpans
            ),
            positiveIcon = IconView(
                button = view.findViewById(R.id.ic_positive)
            ),
            negativeIcon = IconView(
                button = view.findViewById(R.id.ic_negative)
            )
        )
    }
}
