package com.dradatro.optimizer

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

class TerminalFragmentOnCreateViewClosure13 internal constructor(
    private val categories: List<String>,
    private val fragment: SystemFragment,
    private val ctx: Context,
    private val descText: TextView
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedCategory = categories[position]
        val commands = CommandDatabase.getByCategory(selectedCategory)
        fragment.currentCommands = commands

        val cmdNames = commands.map { it.name }
        val cmdAdapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_item, cmdNames)
        cmdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        fragment.commandSpinner.adapter = cmdAdapter

        descText.text = ""
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
