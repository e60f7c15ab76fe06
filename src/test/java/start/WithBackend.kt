package start

import backend.BackendServer
import com.android.billingclient.api.PlayStore
import org.junit.AfterClass
import org.junit.BeforeClass

/**
 * A test class against the backend replacement: the server starts before the class's first test
 * (the app's API base URL pointing at it), on a Play Store with no purchases, and stops after its last.
 */
abstract class WithBackend {

    companion object {
        /** The backend replacement the app talks to. */
        lateinit var backend: BackendServer
            /**
             * Set only by startBackend; reading it before then throws
             * UninitializedPropertyAccessException.
             */
            private set

        @BeforeClass @JvmStatic
        fun startBackend() {
            // Cleared before the server starts, so purchases from an earlier test class do not
            // carry over.
            PlayStore.clear()
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }
}
