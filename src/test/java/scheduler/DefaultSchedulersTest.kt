/*
 * Checks the main-looper scheduler from DefaultSchedulers by counting how often posted tasks run
 * as the Robolectric main clock is advanced by hand.
 */
package scheduler

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DefaultSchedulersTest {

    private val main = DefaultSchedulers().mainScheduler

    @Test
    fun rescheduleDropsThePendingRunAndCancelDropsAll() {
        var runs = 0
        val task = main.schedule { runs++ }
        task.reschedule(1000)
        task.reschedule(50)
        // Both reschedules fall inside the 2 s window, yet only one run happens: each reschedule
        // replaces the run still pending.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertEquals(1, runs)

        task.reschedule(100)
        // Cancel drops the pending 100 ms run, so the count stays 1.
        task.cancel()
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(1, runs)
    }

    @Test
    fun postDelayedWaitsForItsDelay() {
        var runs = 0
        main.postDelayed(500) { runs++ }
        // 499 ms is one short of the delay; the next millisecond brings it to exactly 500 and
        // triggers the run.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS)
        assertEquals(0, runs)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals(1, runs)
    }
}
