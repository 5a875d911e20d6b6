/*
 * Gives the Robolectric tests of MainActivity a shared setup: before each test the shell log is
 * deleted and the package list emptied, and after it every activity still open is torn down, the
 * privileged service unbound and the Shizuku server detached. Two files named by environment
 * variables link tests to the shell: tests write the packages it will list and read back the
 * commands it ran. Every UI helper idles the main looper afterwards, so posted work is done before
 * the next check.
 */
package com.dradatro.optimizer

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** MainActivity under Robolectric with the stand-ins of stubs/: Shizuku's server and the phone's shell. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    protected val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both files come from environment variables that must be set, or the File constructor gets
     * null and every test fails at construction.
     */
    protected val packageList = File(System.getenv("STUB_PACKAGES"))
    private val shellLog = File(System.getenv("STUB_SHELL_LOG"))
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun clearShell() {
        // Deleting the log rather than emptying it lets shellCalls read a missing file as no calls
        // at all.
        shellLog.delete()
        packageList.writeText("")
    }

    @After
    fun closeApp() {
        // Only activities still listed are torn down here; finish removes its own first, so none
        // is destroyed twice.
        controllers.forEach { it.pause().stop().destroy() }
        ShizukuManager.unbindService(app)
        ShizukuServerStub.detach(app)
    }

    /** Shizuku installed and its server running. */
    protected fun shizukuRunning(permissionGranted: Boolean = true) {
        ShizukuServerStub.installShizukuApp(app)
        ShizukuServerStub.attach(app, permissionGranted)
    }

    protected fun launch(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controllers += controller
        idle()
        return controller.get()
    }

    /**
     * Matches by identity and throws if the activity was not launched here or was already
     * finished.
     */
    private fun controller(activity: MainActivity) = controllers.first { it.get() === activity }

    protected fun finish(activity: MainActivity) {
        controller(activity).also { controllers -= it }.pause().stop().destroy()
    }

    protected fun reopen(activity: MainActivity) {
        // Pauses and resumes without stopping, so onResume runs again as when the user returns to
        // the app.
        controller(activity).pause().resume()
        idle()
    }

    protected fun MainActivity.openTab(itemId: Int) {
        findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = itemId
        idle()
    }

    protected fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    protected fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    protected fun shellCalls(): List<String> = if (shellLog.exists()) shellLog.readLines() else emptyList()

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], while the work on Dispatchers.IO goes on. */
    protected fun waitFor(done: () -> Boolean) {
        // Up to 200 rounds with 25 ms sleeps, about five seconds plus idling time, before the test
        // fails.
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }
}
