package account.auth

class AuthHost(val activity: android.app.Activity?, val framework: app.di.AppComponents) {

}
