// Stand-in for Shizuku's server, the process that runs as the shell user on the phone and hands its
// binder to the app. It answers what the app uses: attachApplication, checkSelfPermission, requestPermission
// (granted, as the person tapping Allow), addUserService (the named class, created in this process) and
// removeUserService. Everything else throws. Also stands in for the Shizuku app being installed.
package com.dradatro.optimizer

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import moe.shizuku.server.IRemoteProcess
import moe.shizuku.server.IShizukuApplication
import moe.shizuku.server.IShizukuService
import moe.shizuku.server.IShizukuServiceConnection
import org.robolectric.Shadows.shadowOf
import rikka.shizuku.Shizuku

class ShizukuServerStub(private var permissionGranted: Boolean) : IShizukuService.Stub() {

    private var application: IShizukuApplication? = null
    private val userServices = mutableMapOf<String, IBinder>()

    companion object {
        const val SHIZUKU_PACKAGE = "moe.shizuku.privileged.api"

        fun installShizukuApp(context: Context) {
            shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = SHIZUKU_PACKAGE })
        }

        /** Starts the server: hands its binder to the app as Shizuku's provider would. */
        fun attach(context: Context, permissionGranted: Boolean): ShizukuServerStub =
            ShizukuServerStub(permissionGranted).also { Shizuku.onBinderReceived(it, context.packageName) }

        /** Stops the server. */
        fun detach(context: Context) = Shizuku.onBinderReceived(null, context.packageName)
    }

    /**
     * The reply always reports the shell uid, a fixed server version and the constructor's
     * permission flag, where the real server reports its own uid, version and stored grant.
     */
    override fun attachApplication(application: IShizukuApplication, args: Bundle?) {
        this.application = application
        application.bindApplication(Bundle().apply {
            putInt("shizuku:attach-reply-uid", Process.SHELL_UID)
            putInt("shizuku:attach-reply-version", 13)
            putInt("shizuku:attach-reply-patch-version", 5)
            putString("shizuku:attach-reply-secontext", "u:r:shell:s0")
            putBoolean("shizuku:attach-reply-permission-granted", permissionGranted)
            putBoolean("shizuku:attach-reply-should-show-request-permission-rationale", false)
        })
    }

    override fun checkSelfPermission(): Boolean = permissionGranted

    override fun requestPermission(requestCode: Int) {
        permissionGranted = true
        application?.dispatchRequestPermissionResult(
            requestCode, Bundle().apply { putBoolean("shizuku:request-permission-reply-allowed", true) }
        )
    }

    /**
     * Connects synchronously before returning and keeps one instance per class name, whereas real
     * Shizuku starts the class in a separate process running as shell.
     */
    override fun addUserService(conn: IShizukuServiceConnection, options: Bundle): Int {
        val className = options.getParcelable<ComponentName>("shizuku:user-service-arg-component")!!.className
        val service = userServices.getOrPut(className) {
            Class.forName(className).getDeclaredConstructor().newInstance() as IBinder
        }
        conn.connected(service)
        return 0
    }

    /**
     * Only forgets the cached instance; conn is not told of any disconnect and nothing is stopped,
     * whereas real Shizuku removes the service and stops it.
     */
    override fun removeUserService(conn: IShizukuServiceConnection?, options: Bundle): Int {
        userServices.remove(options.getParcelable<ComponentName>("shizuku:user-service-arg-component")!!.className)
        return 0
    }

    private fun unsupported(): Nothing = throw UnsupportedOperationException("not in the Shizuku stand-in")

    override fun getVersion(): Int = unsupported()
    override fun getUid(): Int = unsupported()
    override fun checkPermission(permission: String?): Int = unsupported()
    override fun newProcess(cmd: Array<String>?, env: Array<String>?, dir: String?): IRemoteProcess = unsupported()
    override fun getSELinuxContext(): String = unsupported()
    override fun getSystemProperty(name: String?, defaultValue: String?): String = unsupported()
    override fun setSystemProperty(name: String?, value: String?) = unsupported()
    override fun shouldShowRequestPermissionRationale(): Boolean = unsupported()
    override fun exit() = unsupported()
    override fun attachUserService(binder: IBinder?, options: Bundle?) = unsupported()
    override fun dispatchPackageChanged(intent: android.content.Intent?) = unsupported()
    override fun isHidden(uid: Int): Boolean = unsupported()
    override fun dispatchPermissionConfirmationResult(requestUid: Int, requestPid: Int, requestCode: Int, data: Bundle?) =
        unsupported()
    override fun getFlagsForUid(uid: Int, mask: Int): Int = unsupported()
    override fun updateFlagsForUid(uid: Int, mask: Int, value: Int) = unsupported()
}
