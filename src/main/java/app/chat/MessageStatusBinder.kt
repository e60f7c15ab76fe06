/*
 * Holds a chat message status and shows it on one image view. Assigning the value stores it, then
 * swaps the view's icon and tint to match. Reading the value returns the last status assigned. The
 * status starts as Created, but no icon is drawn until the value is first assigned.
 */
package app.chat

import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import app.binding.ValueHolder
import app.events2.Event
import love.magicmirror.R

class MessageStatusBinder(private val imageView: ImageView) : ValueHolder<Event.ChatMessageEvent.MessageStatus> {

    private var state: Event.ChatMessageEvent.MessageStatus = Event.ChatMessageEvent.MessageStatus.Created

    // Shows the given icon tinted with the given color.
    fun setIcon(drawableRes: Int, colorRes: Int) {
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // uses of the same resource. A missing drawable yields null, which clears the view.
        val drawable = ResourcesCompat.getDrawable(imageView.resources, drawableRes, null)?.mutate()?.apply {
            setTint(ResourcesCompat.getColor(imageView.resources, colorRes, null))
        }
        imageView.setImageDrawable(drawable)
    }

    override var value: Event.ChatMessageEvent.MessageStatus
        get() = state
        set(newValue) {
            state = newValue
            when (newValue) {
                Event.ChatMessageEvent.MessageStatus.Created -> {
                    setIcon(R.drawable.ic_clock, R.color.text_primary_disabled)
                }
                Event.ChatMessageEvent.MessageStatus.Error -> {
                    setIcon(R.drawable.ic_warning, R.color.status_yellow)
                }
                Event.ChatMessageEvent.MessageStatus.Sent -> {
                    setIcon(R.drawable.ic_done, R.color.text_primary_disabled)
                }
                Event.ChatMessageEvent.MessageStatus.Delivered -> {
                    setIcon(R.drawable.ic_done_all, R.color.text_primary_disabled)
                }
                // Read reuses Delivered's double-check icon and differs from it only by the
                // primary color.
                Event.ChatMessageEvent.MessageStatus.Read -> {
                    setIcon(R.drawable.ic_done_all, R.color.colorPrimary)
                }
            }
        }
}
