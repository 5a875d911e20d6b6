/*
 * Checks that bindService returns the privileged service only once permission is granted, that it
 * lists the shell's packages, and that a new bind after unbinding yields a different binder.
 */
package com.dradatro.optimizer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import kotlin.concurrent.thread

class ShizukuManagerTest : AppTest() {

    private fun bindOffMainThread(): IPrivilegedService? {
        var service: IPrivilegedService? = null
        // bindService blocks, so it runs on its own thread while waitFor keeps the main looper
        // running for it.
        val binding = thread { service = ShizukuManager.bindService(app) }
        waitFor { !binding.isAlive }
        return service
    }

    @Test
    fun bindServiceGivesThePrivilegedServiceOnlyWithPermissionUntilUnbound() {
        packageList.writeText("com.example.one\ncom.example.two\n")
        shizukuRunning(permissionGranted = false)
        assertNull(bindOffMainThread())

        // Idling lets the permission result reach the app before binding again.
        ShizukuManager.requestPermission()
        idle()
        val service = bindOffMainThread()!!
        assertEquals(listOf("com.example.one", "com.example.two"), service.listPackages())

        ShizukuManager.unbindService(app)
        // A different binder after unbinding shows the old connection is not reused.
        assertNotSame(service.asBinder(), bindOffMainThread()!!.asBinder())
    }
}
