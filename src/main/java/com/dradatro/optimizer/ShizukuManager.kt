/*
 * Checks whether Shizuku is installed, running and permitted, and binds the app's privileged user
 * service through it. bindService is synchronized and blocks for up to ten seconds on a latch that
 * the connection callback releases. Once connected, the binder is cached in service and returned
 * directly until a disconnect or unbindService clears it. runCommand wraps bindService so that
 * callers always get a string back.
 */
package com.dradatro.optimizer

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import rikka.shizuku.Shizuku
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Shizuku's state, its permission, and the privileged user service that runs as the shell user.
 * [bindService] waits for the service: call it off the main thread.
 */
object ShizukuManager {

    private const val SHIZUKU_PACKAGE = "moe.shizuku.privileged.api"
    private const val PERMISSION_REQUEST_CODE = 1001

    @Volatile
    private var service: IPrivilegedService? = null
    /**
     * Replaced with a fresh latch before each bind, so a count left from an earlier connection
     * cannot release a new wait.
     */
    private var connected = CountDownLatch(1)

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = IPrivilegedService.Stub.asInterface(binder)
            connected.countDown()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Clearing the cached binder makes the next bindService bind again instead of
            // returning a dead interface.
            service = null
        }
    }

    private fun userServiceArgs(context: Context) =
        Shizuku.UserServiceArgs(ComponentName(context.packageName, PrivilegedService::class.java.name))
            .processNameSuffix("privileged")
            .daemon(false)
            .version(1)

    fun isShizukuInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(SHIZUKU_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun isShizukuRunning(): Boolean = Shizuku.pingBinder()

    fun hasPermission(): Boolean =
        isShizukuRunning() && Shizuku.checkSelfPermission() == PackageManager.PERMISSION_GRANTED

    fun requestPermission() = Shizuku.requestPermission(PERMISSION_REQUEST_CODE)

    @Synchronized
    fun bindService(context: Context): IPrivilegedService? {
        if (!hasPermission()) return null
        service?.let { return it }
        connected = CountDownLatch(1)
        Shizuku.bindUserService(userServiceArgs(context), connection)
        // On timeout, await just returns false; service is then still null, so the caller gets
        // null rather than an exception.
        connected.await(10, TimeUnit.SECONDS)
        return service
    }

    /** Runs [command] through the privileged service and returns its output. */
    fun runCommand(context: Context, command: String): String = try {
        // trimEnd drops trailing newlines from the shell output, so "ok\n" becomes "ok".
        bindService(context)?.runCommand(command)?.trimEnd() ?: "Shizuku not available"
    } catch (e: Exception) {
        "Error: ${e.message}"
    }

    fun unbindService(context: Context) {
        if (isShizukuRunning()) Shizuku.unbindUserService(userServiceArgs(context), connection, true)
        service = null
    }
}
