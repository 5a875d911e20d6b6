/*
 * Shows RAM and storage usage, read once when the view is built, and runs two bulk SystemOptimizer
 * actions from buttons that are enabled only while MainActivity reports Shizuku as ready. Each
 * action runs in the view lifecycle scope. The optimizer reports progress through a callback that
 * writes "current/total: message" to the status line, and the final result's message then replaces
 * it.
 */
package com.dradatro.optimizer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Home tab: RAM and storage figures, "Stop All Apps" and "Clear Caches" through [SystemOptimizer].
 */
class HomeFragment : Fragment(), MainActivity.ShizukuStatusListener {

    private lateinit var optimizer: SystemOptimizer
    private lateinit var stopAllBtn: Button
    private lateinit var clearCacheBtn: Button
    private lateinit var statusText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        optimizer = SystemOptimizer(requireContext().applicationContext)
        stopAllBtn = view.findViewById(R.id.stop_all_btn)
        clearCacheBtn = view.findViewById(R.id.clear_cache_btn)
        statusText = view.findViewById(R.id.status_text)

        // The figures are read only here, so they stay as they were at view creation until the
        // view is rebuilt.
        val ram = optimizer.getRamInfo()
        view.findViewById<TextView>(R.id.ram_text).text = "RAM: ${ram.usedMb} / ${ram.totalMb} MB used"
        val storage = optimizer.getStorageInfo()
        view.findViewById<TextView>(R.id.storage_text).text = "Storage: ${storage.usedGb} / ${storage.totalGb} GB used"

        stopAllBtn.setOnClickListener { runOptimization(optimizer::stopAllApps) }
        clearCacheBtn.setOnClickListener { runOptimization(optimizer::clearAllCaches) }
        return view
    }

    // A newly shown tab learns Shizuku's state here; MainActivity tells it of every change after that.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? MainActivity)?.refreshShizukuStatus()
    }

    override fun onShizukuStatusUpdated(isReady: Boolean) {
        stopAllBtn.isEnabled = isReady
        clearCacheBtn.isEnabled = isReady
    }

    /**
     * task is a suspending SystemOptimizer method reference that takes a progress callback of
     * (current, total, message), e.g. (2, 5, "com.a") shows "2/5: com.a".
     */
    private fun runOptimization(
        task: suspend (onProgress: (Int, Int, String) -> Unit) -> SystemOptimizer.OptimizationResult
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            val result = task { current, total, message ->
                launch { statusText.text = "$current/$total: $message" }
            }
            statusText.text = result.message
        }
    }
}
