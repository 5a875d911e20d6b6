/*
 * Checks the Apps tab, which lists packages from the shell and force-stops the one tapped, and the
 * Network tab, which lists the Network commands of CommandDatabase and runs the one tapped. Checks
 * poll with waitFor because both the listing and the commands finish on Dispatchers.IO.
 */
package com.dradatro.optimizer

import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

class AppsAndNetworkTest : AppTest() {

    private fun ListView.tap(position: Int) {
        // A null view still reaches the list's item click listener with this position and id.
        performItemClick(null, position, getItemIdAtPosition(position))
        idle()
    }

    @Test
    fun appsTabListsPackagesAndForceStopsTheOneTapped() {
        packageList.writeText("com.example.two\ncom.example.one\n")
        shizukuRunning()
        val activity = launch()
        activity.openTab(R.id.nav_apps)
        val list = activity.findViewById<ListView>(R.id.apps_list)
        waitFor { list.adapter?.count == 2 }
        // The file lists two before one, yet one comes first, so the tab shows packages sorted
        // rather than in shell order.
        assertEquals("com.example.one", list.adapter.getItem(0))

        list.tap(1)
        waitFor { ShadowToast.getTextOfLatestToast() == "Force-stopped com.example.two" }
        assertTrue("am force-stop com.example.two" in shellCalls())
    }

    @Test
    fun appsTabWithoutPermissionSaysShizukuIsNotAvailable() {
        shizukuRunning(permissionGranted = false)
        val activity = launch()
        activity.openTab(R.id.nav_apps)
        assertEquals("Shizuku not available", activity.text(R.id.apps_status))
    }

    @Test
    fun networkTabRunsTheTappedCommand() {
        shizukuRunning()
        val activity = launch()
        activity.openTab(R.id.nav_network)
        val list = activity.findViewById<ListView>(R.id.network_list)
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it) }
        assertEquals(CommandDatabase.getByCategory("Network").map { it.name }, names)

        list.tap(names.indexOf("Active Connections"))
        // The expected header is read from the machine running the test, so the command's output
        // is matched against the same file it read.
        val header = File("/proc/net/tcp").readLines().first().trim()
        waitFor { header in activity.text(R.id.network_output) }
    }
}
