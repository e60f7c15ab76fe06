package app.web

import app.host.Bridge
import app.navigation2.UrlDestination

/**
 * Opens the url in whichever app handles it, usually the browser.
 */
fun openUrl(url: String, navigation: Bridge.LocaleApi) {
    // The url is handed to the navigator as given, with no check or change here.
    navigation.navigate(UrlDestination(url))
}
