// Stand-in for Firebase Auth (not served): the result of an ID token request.
package com.google.firebase.auth

class GetTokenResult internal constructor(val token: String?)
