package start

import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (README): `mvn -B -q test -Dtest=Start [-Dlink=https://magicmirror.love/@alice]`.
 * Prints the activity and fragments the app shows and the texts on its screen.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    companion object {
        private lateinit var backend: backend.BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
            println("backend: ${backend.baseUrl}")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun start() {
        val shown = AppRun.launch(System.getProperty("link"))
        println("activity: ${shown?.javaClass?.name}")
        AppRun.fragments(shown).forEach { println("fragment: $it") }
        AppRun.texts(shown).forEach { println("text: $it") }
    }
}
