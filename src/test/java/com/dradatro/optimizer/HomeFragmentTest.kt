/*
 * Checks the Home tab's stop-all and clear-caches buttons through the shell log, including the
 * progress texts stop-all shows, and that SystemOptimizer runs nothing while permission is
 * missing.
 */
package com.dradatro.optimizer

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeFragmentTest : AppTest() {

    @Test
    fun stopAllAppsForceStopsAllButTheExcluded() {
        // Only com.example.one and com.example.two may be stopped; the other five packages must be
        // skipped, as the shell log check below proves.
        packageList.writeText(
            "com.example.one\ncom.android.systemui\ncom.dradatro.optimizer\ncom.dradatro.helper\n" +
                "moe.shizuku.privileged.api\ncom.google.android.gms\ncom.example.two\n"
        )
        shizukuRunning()
        val activity = launch()
        assertTrue(activity.text(R.id.ram_text).startsWith("RAM: "))
        assertTrue(activity.text(R.id.storage_text).startsWith("Storage: "))

        val shown = mutableListOf<String>()
        // Records every status text in order, since waitFor only ever sees the last one.
        activity.findViewById<TextView>(R.id.status_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { shown += s.toString() }
        })
        activity.click(R.id.stop_all_btn)
        waitFor { activity.text(R.id.status_text).startsWith("Force-stopped") }
        // Progress reads "index/total: package", with total counting only packages to stop, here
        // 2; dropLast removes the final summary text.
        assertEquals(listOf("1/2: com.example.one", "2/2: com.example.two"), shown.dropLast(1))
        assertEquals("Force-stopped 2 of 2 apps", activity.text(R.id.status_text))
        assertEquals(
            listOf("am force-stop com.example.one", "am force-stop com.example.two"),
            shellCalls().filter { it.startsWith("am ") }
        )
    }

    @Test
    fun clearCachesTrimsThem() {
        shizukuRunning()
        val activity = launch()
        activity.click(R.id.clear_cache_btn)
        waitFor { activity.text(R.id.status_text) == "All app caches trimmed successfully" }
        // Clearing caches is one trim-caches call, not one call per app.
        assertEquals(listOf("pm trim-caches 999999999999999"), shellCalls())
    }

    @Test
    fun withoutShizukuNothingRuns() {
        shizukuRunning(permissionGranted = false)
        val optimizer = SystemOptimizer(app)
        // Both calls return a message without reaching the shell; runBlocking is needed since they
        // suspend.
        assertEquals("Shizuku not available", runBlocking { optimizer.stopAllApps { _, _, _ -> } }.message)
        assertEquals("Shizuku not available", runBlocking { optimizer.clearAllCaches { _, _, _ -> } }.message)
        assertEquals(emptyList<String>(), shellCalls())
    }
}
