/*
 * Only when confirmed does it log the report and send a report request for the viewed user; false
 * does nothing.
 */
package app.features

class ReportUserAction(
    private val viewModel: UserProfileViewModel
) : (Boolean) -> Unit {
    operator override fun invoke(confirmed: Boolean) {
        if (confirmed)
            viewModel
                .interactor
                .also {
                    it
                        .tracker
                        .info("Report user ${viewModel.userId}")
                }
                .settings
                .report(viewModel.userId)
                .execute()
    }
}
