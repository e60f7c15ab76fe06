package app.billing

/**
 * What a billing connection hands on when it succeeds: BillingService.connect reports no value,
 * so this is always null.
 */
typealias BillingConnectionInfo = Any?
