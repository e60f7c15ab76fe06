package start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): `mvn -B -q test -Dtest=Start [-Dlink=https://magicmirror.love/@alice]`.
 * Prints the activity and fragments the app shows and the texts on its screen.
 */
@RunWith(RobolectricTestRunner::class)
class Start : WithBackend() {

    /**
     * The backend is started by WithBackend before this test and stopped after it.
     */
    @Test
    fun start() {
        println("backend: ${backend.baseUrl}")
        // Without -Dlink the property is null, and the app opens from the launcher.
        val shown = AppRun.launch(System.getProperty("link"))
        println("activity: ${shown?.javaClass?.name}")
        AppRun.fragments(shown).forEach { println("fragment: $it") }
        AppRun.texts(shown).forEach { println("text: $it") }
    }
}
