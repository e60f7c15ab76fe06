package app.hint

/**
 * HintController objects are tied to a specific hint.
 *
 * show() adds a hint that is in the pending list to the shown hints list.
 * If no hint is shown at the moment, it is displayed immediately.
 *
 * suspend() hides the hint, removes it from the shown hints list and displays the next hint in the list.
 *
 * dismiss() removes the hint from the shown hints list, and displays the next hint in the list.
 * Additionally, it removes the hint from the pending list.
 */
interface HintController {
	/**
	 * Displays the hint at once only if no other hint is shown; otherwise it waits in the shown
	 * list.
	 */
	fun show() // Make the hint displayed on the screen.
	/**
	 * Hides the hint and shows the next one, but the hint stays pending and can be shown again.
	 */
	fun suspend() // Conceal the hints but don't dismiss the hint yet.
	/**
	 * Also removes the hint from the pending list for good.
	 */
	fun dismiss() // Dismiss the hint.
}
