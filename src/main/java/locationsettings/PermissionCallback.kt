package locationsettings

/**
 * Starts following the location again once the permission is granted; a refusal changes nothing.
 */
class PermissionCallback(private val presenter: LocationSettingsPresenter) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            // A refusal leaves the screen as it is.
            presenter.refresh()
        }
    }
}
