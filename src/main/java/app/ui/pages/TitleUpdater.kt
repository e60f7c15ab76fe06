package app.ui.pages

import toolbar.ToolbarHelper

/**
 * Writes a text into the action bar of an activity: line 1 is the title, any other line the
 * subtitle.
 */
typealias TitleUpdater = ToolbarHelper

/**
 * Shows text in the line this updater writes.
 */
fun TitleUpdater.update(text: CharSequence?) = setTitle(text)
