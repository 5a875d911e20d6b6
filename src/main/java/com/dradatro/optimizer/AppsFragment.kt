/*
 * Lists installed package names fetched through the privileged service and force-stops whichever
 * one is tapped. Shizuku state arrives through onShizukuStatusUpdated, which MainActivity calls; a
 * ready state starts a bind and listPackages call on an IO thread and then fills the list in
 * sorted order. Both the load and the force-stop run in the view lifecycle scope, so they are
 * cancelled with the view, and any thrown error becomes a failure message rather than a crash.
 */
package com.dradatro.optimizer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Apps tab: the installed packages from the privileged service; tapping one force-stops it.
 */
class AppsFragment : Fragment(), MainActivity.ShizukuStatusListener {

    private lateinit var statusText: TextView
    private lateinit var appsList: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_apps, container, false)
        statusText = view.findViewById(R.id.apps_status)
        appsList = view.findViewById(R.id.apps_list)
        // The adapter holds plain package-name strings, so the clicked item can be cast straight
        // to String.
        appsList.setOnItemClickListener { parent, _, position, _ ->
            forceStop(parent.getItemAtPosition(position) as String)
        }
        return view
    }

    // A newly shown tab learns Shizuku's state here; MainActivity tells it of every change after that.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as? MainActivity)?.refreshShizukuStatus()
    }

    /**
     * Touches the views and viewLifecycleOwner, so it must only be called while this fragment's
     * view exists.
     */
    override fun onShizukuStatusUpdated(isReady: Boolean) {
        if (!isReady) {
            statusText.text = "Shizuku not available"
            appsList.adapter = null
            return
        }
        val context = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch {
            val packages = withContext(Dispatchers.IO) {
                // A missing permission, a bind timeout (bindService gives null) and a thrown
                // remote error all become null here and share the "not available" message.
                runCatching { ShizukuManager.bindService(context)?.listPackages() }.getOrNull()
            }
            if (packages == null) {
                statusText.text = "Shizuku not available"
                return@launch
            }
            statusText.text = "${packages.size} apps"
            // sorted() returns a new alphabetical list, so packages [com.b, com.a] show as com.a,
            // com.b.
            appsList.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, packages.sorted())
        }
    }

    private fun forceStop(packageName: String) {
        val context = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch {
            val stopped = withContext(Dispatchers.IO) {
                // True only when a service is bound and reports success; a null service makes the
                // comparison false, and an exception becomes false through getOrDefault.
                runCatching { ShizukuManager.bindService(context)?.forceStopPackage(packageName) == true }.getOrDefault(false)
            }
            val message = if (stopped) "Force-stopped $packageName" else "Could not stop $packageName"
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
