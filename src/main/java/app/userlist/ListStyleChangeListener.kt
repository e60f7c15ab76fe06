package app.userlist

import settings.ListStyle
import settings.LocalSettings

/** This function sets the list style in the settings and records the change in a tracking event when the style differs. */
class ListStyleChangeListener(
    val style: ListStyle,
    val menu: ListStyleMenu
) : (LocalSettings) -> LocalSettings {
    /**
     * Returns the same instance when the style is unchanged, so no analytics event is recorded for
     * a repeat choice.
     */
    override fun invoke(oldValue: LocalSettings): LocalSettings {
        return if (style != oldValue.listStyle) {
            menu.interactor.core.analytics.ListStyleAction().record(style)
            oldValue.copy(listStyle = style)
        } else {
            oldValue
        }
    }
}
