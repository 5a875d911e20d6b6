/*
 * Lists the commands that CommandDatabase files under "Network" and runs the tapped one through
 * ShizukuManager, showing the command line first and then its output. The click position indexes
 * the same commands list the adapter was built from, so names and commands stay aligned.
 */
package com.dradatro.optimizer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Network tab: the "Network" commands of [CommandDatabase]; tapping one runs it through the privileged service.
 */
class NetworkFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_network, container, false)
        val output = view.findViewById<TextView>(R.id.network_output)
        val commands = CommandDatabase.getByCategory("Network")
        val list = view.findViewById<ListView>(R.id.network_list)
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, commands.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            val command = commands[position].command
            val context = requireContext().applicationContext
            output.text = "$ $command"
            viewLifecycleOwner.lifecycleScope.launch {
                // runCommand blocks while binding, so it runs on IO; it returns text even on
                // failure ("Shizuku not available" or "Error: ..."), so the "$ command" line is
                // always replaced.
                output.text = withContext(Dispatchers.IO) { ShizukuManager.runCommand(context, command) }
            }
        }
        return view
    }
}
