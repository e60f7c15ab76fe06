package pages

import app.albums.Titled

/**
 * A tab is named by the title of its page.
 */
object TabTitles : (Titled) -> String {
    /**
     * The same title is used for the tab and the page.
     */
    override fun invoke(page: Titled): String = page.title
}
