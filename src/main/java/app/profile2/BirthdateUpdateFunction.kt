package app.profile2

/**
 * Example: day 10000 becomes 864000000 seconds; a null date is sent as null.
 */
internal class BirthdateUpdateFunction(private val fieldsFactory: ProfileFieldsFactory): (Int?) -> Unit {
    override fun invoke(date: Int?) {
        // The date is kept in days; the server expects seconds.
        fieldsFactory.interactor.network.setProfileField("birthday", date?.let { it * 86400L },
                BirthdateCallback(date)).execute()
    }
}
