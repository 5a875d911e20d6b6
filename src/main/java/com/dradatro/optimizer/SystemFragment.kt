/*
 * Runs shell commands from a terminal screen in three ways: picking an entry by category and
 * command spinners, typing a command, or typing plain words that CommandInterpreter turns into a
 * ParsedCommand. Picking a category replaces currentCommands and the command spinner's adapter
 * together, and picking a command copies that entry's description and command into the view. Both
 * run paths echo the command first, call ShizukuManager.runCommand on Dispatchers.IO in the view's
 * lifecycle scope, then append the output on the main thread through RawCommandOutput or
 * AICommandResult. Database entries flagged dangerous, and parsed commands that need confirmation,
 * pass through a dialog before anything runs.
 */
package com.dradatro.optimizer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * System tab, the terminal: commands from [CommandDatabase], typed shell commands,
 * and plain words interpreted by [CommandInterpreter].
 */
class SystemFragment : Fragment() {

    /**
     * Public so CategorySelectedListener can swap its adapter; it is set in onCreateView, so
     * touching it before the view exists throws.
     */
    lateinit var commandSpinner: Spinner
    /**
     * Holds the commands the command spinner shows, index for index; the command listener looks
     * positions up here, so it must be replaced together with the spinner's adapter.
     */
    var currentCommands: List<CommandEntry> = emptyList()

    private lateinit var commandInput: EditText
    private lateinit var outputText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_system, container, false)
        val ctx = requireContext()
        val descText = view.findViewById<TextView>(R.id.desc_text)
        val aiInput = view.findViewById<EditText>(R.id.ai_input)
        commandSpinner = view.findViewById(R.id.command_spinner)
        commandInput = view.findViewById(R.id.command_input)
        outputText = view.findViewById(R.id.output_text)

        // Category names in the order they first appear in the database, each only once; the
        // category spinner's positions index this list.
        val categories = CommandDatabase.getAll().map { it.category }.distinct()
        val categorySpinner = view.findViewById<Spinner>(R.id.category_spinner)
        val categoryAdapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_item, categories)
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        categorySpinner.adapter = categoryAdapter
        categorySpinner.onItemSelectedListener = CategorySelectedListener(categories, this, ctx, descText)

        commandSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position indexes currentCommands because the adapter was built from the same
                // list, e.g. position 2 shows the third name and loads the third entry's command
                // into the input.
                val entry = currentCommands[position]
                descText.text = entry.description
                commandInput.setText(entry.command)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        view.findViewById<View>(R.id.run_btn).setOnClickListener {
            val command = commandInput.text.toString().trim()
            // The trimmed text must equal an entry's command exactly, e.g. "reboot" matching a
            // dangerous entry opens the dialog, and only Run then executes it.
            if (CommandDatabase.getAll().any { it.command == command && it.isDangerous }) {
                confirm("Dangerous command", "$command\n\nThis cannot be undone from the app. Run it?") {
                    executeRawCommand(command)
                }
            } else {
                executeRawCommand(command)
            }
        }
        view.findViewById<View>(R.id.run_ai_btn).setOnClickListener {
            executeAICommand(aiInput.text.toString().trim())
        }
        return view
    }

    fun appendOutput(text: String) {
        outputText.append("$text\n")
    }

    private fun executeRawCommand(command: String) {
        // Text that trimmed to nothing is neither echoed nor run.
        if (command.isEmpty()) return
        appendOutput("$ $command")
        // The application context is taken on the main thread before switching, since
        // requireContext throws once the fragment is detached while the command still runs.
        val context = requireContext().applicationContext
        // The job belongs to the view's lifecycle, so it is cancelled when the view is destroyed;
        // the shell call itself runs off the main thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val output = ShizukuManager.runCommand(context, command)
            withContext(Dispatchers.Main, RawCommandOutput(this@SystemFragment, output))
        }
    }

    private fun executeAICommand(input: String) {
        if (input.isEmpty()) return
        // Parsing happens on the main thread before anything runs, so the description and every
        // warning are appended even if the user then cancels the dialog.
        val parsed = CommandInterpreter.parse(input)
        appendOutput("> $input\n${parsed.description}")
        parsed.warnings.forEach { appendOutput("⚠ $it") }
        // The dialog repeats the description, the generated command, the risk level and each
        // warning, so the user sees exactly what will run.
        if (parsed.needsConfirmation) {
            confirm(
                "Confirm command",
                "${parsed.description}\n\nCommand: ${parsed.generatedCommand}\nRisk: ${parsed.riskLevel}" +
                    parsed.warnings.joinToString("") { "\n⚠ $it" }
            ) { runParsed(parsed) }
        } else {
            runParsed(parsed)
        }
    }

    private fun runParsed(parsed: ParsedCommand) {
        // Echoes the generated command rather than the typed words, so the output shows what
        // really ran.
        appendOutput("$ ${parsed.generatedCommand}")
        val context = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val output = ShizukuManager.runCommand(context, parsed.generatedCommand)
            withContext(Dispatchers.Main, AICommandResult(this@SystemFragment, output, parsed))
        }
    }

    /**
     * onConfirm runs only from the Run button; Cancel just closes the dialog, leaving nothing
     * echoed or run.
     */
    private fun confirm(title: String, message: String, onConfirm: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Run") { _, _ -> onConfirm() }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /** Fills the command spinner with the commands of the chosen category. */
    class CategorySelectedListener internal constructor(
        private val categories: List<String>,
        private val fragment: SystemFragment,
        private val ctx: Context,
        private val descText: TextView
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val selectedCategory = categories[position]
            val commands = CommandDatabase.getByCategory(selectedCategory)
            // The list is swapped before the adapter so the command listener, fired for the new
            // adapter, reads positions from the new list.
            fragment.currentCommands = commands

            val cmdNames = commands.map { it.name }
            val cmdAdapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_item, cmdNames)
            cmdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            fragment.commandSpinner.adapter = cmdAdapter

            // Clears the previous command's description until a command of the new category is
            // selected.
            descText.text = ""
        }
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /** Appends a typed command's output. */
    internal class RawCommandOutput(
        private val fragment: SystemFragment,
        private val output: String
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * Invoked as the withContext(Dispatchers.Main) block, so appending to the TextView happens
         * on the main thread.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            fragment.appendOutput(output)
        }
    }

    /** Appends an interpreted command's output and how to undo it. */
    internal class AICommandResult(
        private val fragment: SystemFragment,
        private val output: String,
        private val parsed: ParsedCommand
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            fragment.appendOutput("\n✅ $output")
            // The undo hint needs both the flag and a reversal command, e.g. a disabled app prints
            // "pm enable" with the same package.
            if (parsed.reversible && parsed.reversalCommand != null) {
                fragment.appendOutput("💡 To undo: \"${parsed.reversalCommand}\"")
            }
        }
    }
}
