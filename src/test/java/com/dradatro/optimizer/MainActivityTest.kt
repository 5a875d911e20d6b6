/*
 * Checks how MainActivity shows Shizuku's state: a top pill text with a colored dot, a warning
 * banner, and buttons that open the website, start the Shizuku app or request permission depending
 * on that state. The state follows the server through Not Installed, Service Stopped, Permission
 * Needed and Connected, and back to Service Stopped on detach, and each change reaches the
 * fragment on screen. It also checks that the setup dialog appears only on a first launch while
 * Shizuku is not ready.
 */
package com.dradatro.optimizer

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    private fun MainActivity.pill() = text(R.id.shizuku_top_text)
    private fun MainActivity.dotColor() =
        (findViewById<View>(R.id.shizuku_top_dot).background as GradientDrawable).color!!.defaultColor
    private fun MainActivity.bannerShown() = findViewById<View>(R.id.shizuku_warning_banner).visibility == View.VISIBLE

    @Test
    fun startShowsPillBannerAndHomeTab() {
        shizukuRunning(permissionGranted = false)
        val activity = launch()

        assertEquals("Permission Needed", activity.pill())
        assertTrue(activity.bannerShown())
        val menu = activity.findViewById<BottomNavigationView>(R.id.bottom_nav).menu
        assertEquals(listOf("Home", "Apps", "Network", "System"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
    }

    @Test
    fun stateFollowsShizukuAndReachesTheShownFragment() {
        val activity = launch()
        assertEquals("Not Installed", activity.pill())
        // Not Installed and Service Stopped share one dot color, while Permission Needed and
        // Connected each use their own.
        assertEquals(0xFFF44336.toInt(), activity.dotColor())
        assertTrue(activity.bannerShown())

        ShizukuServerStub.installShizukuApp(app)
        // Installing alone is only picked up when the activity resumes and reads the state again.
        reopen(activity)
        assertEquals("Service Stopped", activity.pill())
        assertEquals(0xFFF44336.toInt(), activity.dotColor())

        ShizukuServerStub.attach(app, permissionGranted = false)
        // Attaching the server is picked up without a resume once the looper runs, and stop-all
        // stays disabled while permission is missing.
        idle()
        assertEquals("Permission Needed", activity.pill())
        assertEquals(0xFFFFC107.toInt(), activity.dotColor())
        assertFalse(activity.findViewById<View>(R.id.stop_all_btn).isEnabled)

        // With permission missing, tapping the pill requests it; here it is granted at once, so
        // the same tap ends in Connected with stop-all enabled.
        activity.click(R.id.shizuku_indicator_container)
        assertEquals("Connected", activity.pill())
        assertEquals(0xFF4CAF50.toInt(), activity.dotColor())
        assertFalse(activity.bannerShown())
        assertTrue(activity.findViewById<View>(R.id.stop_all_btn).isEnabled)

        ShizukuServerStub.detach(app)
        idle()
        assertEquals("Service Stopped", activity.pill())
        assertTrue(activity.bannerShown())
    }

    @Test
    fun notInstalledOpensShizukuSite() {
        val activity = launch()
        activity.click(R.id.shizuku_indicator_container)
        // When not installed, the pill starts a view intent for the Shizuku site.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://shizuku.dev/", started.dataString)

        // Checking activities makes starting one with no handler throw, which the app shows as a
        // toast.
        shadowOf(app).checkActivities(true)
        activity.click(R.id.shizuku_open_btn)
        assertEquals("No browser available", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stoppedServiceLaunchesShizukuAppOrAsksToInstallIt() {
        ShizukuServerStub.installShizukuApp(app)
        val activity = launch()
        // With the package installed but no launcher activity registered, this toast is already
        // the latest one at launch.
        assertEquals("Install Shizuku from shizuku.dev first", ShadowToast.getTextOfLatestToast())

        val shizukuActivity = ComponentName(ShizukuServerStub.SHIZUKU_PACKAGE, "moe.shizuku.manager.MainActivity")
        // Once a launcher activity exists, the open button starts it by its component.
        shadowOf(app.packageManager).addActivityIfNotPresent(shizukuActivity)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            shizukuActivity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
        )
        activity.click(R.id.shizuku_open_btn)
        assertEquals(shizukuActivity, shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun setupDialogShowsOnFirstLaunchOnly() {
        val first = launch()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("DRADATRO Setup Instructions", dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.dismiss()
        finish(first)
        // Recorded dialogs are cleared so the second launch can prove it shows none; the
        // first-launch state lasts across activities.
        ShadowDialog.reset()

        launch()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun noSetupDialogWhenShizukuIsReady() {
        // With Shizuku connected, the setup dialog is skipped even on a first launch.
        shizukuRunning()
        launch()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
