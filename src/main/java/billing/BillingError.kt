/*
 * Defines the closed set of billing failures, each with a fixed message. toBillingError maps
 * response codes onto these subclasses. UnknownError keeps any unmapped code in its message, so a
 * code of 99 gives "Unknown error: 99".
 */
package billing

sealed class BillingError(val message: String) {
  class ApiNotConnectedError : BillingError("Billing api is not connected.")

  class ServiceTimeoutError : BillingError("Service timeout")
  class FeatureNotSupportedError : BillingError("Feature not supported")
  class ServiceDisconnectedError : BillingError("Service disconnected")
  class UserCanceledError : BillingError("User canceled")
  class ServiceUnavailableError : BillingError("Service unavailable")
  class BillingUnavailableError : BillingError("Billing unavailable")
  class ItemUnavailableError : BillingError("Item unavailable")
  class DeveloperError : BillingError("Developer error")
  class GenericError : BillingError("Error")
  class ItemAlreadyOwnedError : BillingError("Item already owned")
  class ItemNotOwnedError : BillingError("Item not owned")
  class UnknownError(code: Int) : BillingError("Unknown error: $code")
}
