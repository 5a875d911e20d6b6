/*
 * Reports device RAM and data-partition storage, and runs two privileged bulk actions:
 * force-stopping installed apps and trimming app caches. Both actions run on the IO dispatcher,
 * get a service from ShizukuManager.bindService, and return early with a failure result when that
 * yields null. Otherwise they call the service and then unbind it before returning, so each action
 * is a full bind/use/unbind cycle. Progress goes back through a caller-supplied callback, and the
 * outcome is packed into an OptimizationResult.
 */
package com.dradatro.optimizer

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Handles system optimization tasks: stopping all apps and clearing caches.
 * All privileged operations go through the service returned by [ShizukuManager.bindService].
 *
 * Excluded packages (critical system apps & our own app) are left untouched.
 */
class SystemOptimizer(private val context: Context) {

    companion object {
        // Critical system packages & our own app — never touch these
        private val EXCLUDED_PACKAGES = setOf(
            "com.dradatro.optimizer",
            "moe.shizuku.privileged.api",
            // Core system
            "com.android.systemui",
            "com.android.phone",
            "com.android.settings",
            "android",
            "com.android.inputmethod.latin",
            "com.google.android.inputmethod.latin",
            "com.android.launcher3",
            "com.google.android.googlequicksearchbox",
            "com.motorola.launcher3",
            "com.motorola.launcher3.lite",
            // Data / providers
            "com.android.keychain",
            "com.android.providers.settings",
            "com.android.providers.contacts",
            "com.android.providers.media",
            "com.android.providers.telephony",
            "com.android.providers.calendar",
            // Google services
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gms.location",
        )
    }

    /**
     * Values are in whole mebibytes, truncated by integer division.
     */
    data class RamInfo(
        val totalMb: Long,
        val freeMb: Long,
        val usedMb: Long
    )

    /**
     * Values are in gibibytes, each rounded to one decimal place.
     */
    data class StorageInfo(
        val totalGb: Double,
        val freeGb: Double,
        val usedGb: Double
    )

    /**
     * Only stopAllApps fills the two counts; clearAllCaches always leaves them at zero.
     */
    data class OptimizationResult(
        val success: Boolean,
        val message: String,
        val stoppedCount: Int,
        val failedCount: Int
    )

    fun getRamInfo(): RamInfo {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(memInfo)
        val totalMb = memInfo.totalMem / (1024 * 1024)
        val freeMb = memInfo.availMem / (1024 * 1024)
        /**
         * Used is total minus available memory, so anything the system does not report as
         * available counts as used.
         */
        return RamInfo(totalMb, freeMb, totalMb - freeMb)
    }

    fun getStorageInfo(): StorageInfo {
        val stat = StatFs(Environment.getDataDirectory().path)
        // For example, 5,368,709,120 total bytes gives exactly 5.0.
        val totalGb = stat.totalBytes.toDouble() / (1024.0 * 1024 * 1024)
        val freeGb = stat.availableBytes.toDouble() / (1024.0 * 1024 * 1024)
        // Used is derived from the unrounded values, so after rounding it need not equal total
        // minus free exactly.
        val usedGb = totalGb - freeGb
        return StorageInfo(
            totalGb = String.format(Locale.US, "%.1f", totalGb).toDouble(),
            freeGb = String.format(Locale.US, "%.1f", freeGb).toDouble(),
            usedGb = String.format(Locale.US, "%.1f", usedGb).toDouble()
        )
    }

    suspend fun stopAllApps(
        onProgress: (current: Int, total: Int, packageName: String) -> Unit
    ): OptimizationResult = withContext(Dispatchers.IO) {
        val service = ShizukuManager.bindService(context) ?: return@withContext OptimizationResult(
            success = false,
            message = "Shizuku not available",
            stoppedCount = 0,
            failedCount = 0
        )

        val packages: List<String> = try {
            service.listPackages()
        } catch (e: Exception) {
            // The service is unbound here because this early return skips the unbind at the end.
            ShizukuManager.unbindService(context)
            return@withContext OptimizationResult(
                success = false,
                message = "Failed to list packages: ${e.message}",
                stoppedCount = 0,
                failedCount = 0
            )
        }

        val ourPackage = context.packageName
        // Besides the fixed list, anything starting with the com.dradatro. prefix is also skipped.
        val targets = packages.filter { pkg ->
            pkg !in EXCLUDED_PACKAGES && pkg != ourPackage && !pkg.startsWith("com.dradatro.")
        }

        var stopped = 0
        var failed = 0

        targets.forEachIndexed { index, pkg ->
            onProgress(index + 1, targets.size, pkg)
            try {
                // A false return and a thrown exception are both counted as a failure, and the
                // loop always continues with the next package.
                if (service.forceStopPackage(pkg)) {
                    stopped++
                } else {
                    failed++
                }
            } catch (e: Exception) {
                failed++
            }
        }

        ShizukuManager.unbindService(context)

        OptimizationResult(
            success = failed < targets.size,
            message = "Force-stopped $stopped of ${targets.size} apps${if (failed > 0) " ($failed failed)" else ""}",
            stoppedCount = stopped,
            failedCount = failed
        )
    }

    suspend fun clearAllCaches(
        onProgress: (current: Int, total: Int, message: String) -> Unit
    ): OptimizationResult = withContext(Dispatchers.IO) {
        val service = ShizukuManager.bindService(context) ?: return@withContext OptimizationResult(
            success = false,
            message = "Shizuku not available",
            stoppedCount = 0,
            failedCount = 0
        )

        // This step is reported after the bind has already succeeded.
        onProgress(1, 3, "Connecting to Shizuku…")

        onProgress(2, 3, "Trimming all app caches…")
        val trimmed = try {
            // An exception is treated the same as a false return.
            service.trimCaches()
        } catch (e: Exception) {
            false
        }

        onProgress(3, 3, "Cache trim complete")

        ShizukuManager.unbindService(context)

        OptimizationResult(
            success = trimmed,
            message = if (trimmed) "All app caches trimmed successfully" else "Cache trim completed (some caches may remain)",
            stoppedCount = 0,
            failedCount = 0
        )
    }
}
