package billing

/**
 * The error a billing result stands for; see [BillingUtils.toBillingError].
 */
internal fun r5.c_2.toBillingError(): BillingError = BillingUtils.toBillingError(this)
