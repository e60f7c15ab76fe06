/*
 * Mutable request holder whose channel, token, userId and error all start as null.
 */
package call.actions

class RequestParams(var channel: String? = null, var token: String? = null, var userId: String? = null) {
    var error: String? = null
}
