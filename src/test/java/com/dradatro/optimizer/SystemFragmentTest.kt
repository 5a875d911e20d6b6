/*
 * Drives the System tab's terminal with Shizuku connected and one package listed: spinner
 * selection, typed commands, the dangerous-command dialog and plain-word commands. Each test
 * checks the output text and the shell log, and output is matched closely, so these tests pin the
 * echo prefixes "$ " and "> ", the "✅" result line and the "💡" undo hint.
 */
package com.dradatro.optimizer

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SystemFragmentTest : AppTest() {

    private lateinit var activity: MainActivity

    @Before
    fun openTerminal() {
        // A single known package gives the plain-word listing one line to wait for.
        packageList.writeText("com.example.one\n")
        shizukuRunning()
        activity = launch()
        activity.openTab(R.id.nav_system)
    }

    private fun output() = activity.text(R.id.output_text)

    private fun type(inputId: Int, text: String, buttonId: Int) {
        activity.findViewById<EditText>(inputId).setText(text)
        activity.click(buttonId)
    }

    /**
     * Null when no dialog was created, which tests use to show nothing asked first.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun categoryFillsTheCommandSpinnerAndACommandItsDescription() {
        val categories = activity.findViewById<Spinner>(R.id.category_spinner)
        // Selects by name, not position, so the order of categories may change without breaking
        // the test.
        categories.setSelection((0 until categories.count).first { categories.getItemAtPosition(it) == "Network" })
        idle()
        val commands = activity.findViewById<Spinner>(R.id.command_spinner)
        assertEquals(
            CommandDatabase.getByCategory("Network").map { it.name },
            (0 until commands.count).map { commands.getItemAtPosition(it) }
        )
        // Choosing the category also selects its first command, which fills both description and
        // input; this pins the first Network entry.
        assertEquals("View network interface and usage statistics.", activity.text(R.id.desc_text))
        assertEquals("dumpsys netstats", activity.text(R.id.command_input))
    }

    @Test
    fun typedCommandRunsAndItsOutputIsAppended() {
        type(R.id.command_input, "echo hello", R.id.run_btn)
        // The output must be exactly the echo line and the result, so any extra text from the run
        // path fails here.
        waitFor { output() == "$ echo hello\nhello\n" }

        type(R.id.command_input, "  ", R.id.run_btn)
        // Whitespace-only input trims to empty and is ignored, leaving the output unchanged.
        assertEquals("$ echo hello\nhello\n", output())
    }

    @Test
    fun dangerousEntryAsksFirst() {
        type(R.id.command_input, "reboot", R.id.run_btn)
        val dialog = latestDialog()!!
        assertEquals("Dangerous command", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // Cancelling leaves the output empty, since the echo only happens once the command
        // actually runs.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("", output())
    }

    @Test
    fun plainWordsRunTheirCommand() {
        type(R.id.ai_input, "list installed apps", R.id.run_ai_btn)
        // This phrase needs no confirmation, so no dialog is ever created.
        assertNull(latestDialog())
        waitFor { "✅ package:com.example.one" in output() }
        // Output order: the typed words, the interpreter's description, then the generated
        // command, which lists third-party packages only.
        assertTrue(output().startsWith("> list installed apps\nList installed apps\n$ pm list packages -3\n"))
        assertEquals(listOf("pm list packages -3"), shellCalls())
    }

    @Test
    fun riskyPlainWordsAskFirstThenShowHowToUndo() {
        type(R.id.ai_input, "disable Facebook app", R.id.run_ai_btn)
        val dialog = latestDialog()!!
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The dialog shows command and risk before anything runs, and the shell log stays empty
        // until Run is pressed.
        assertTrue(message.contains("Command: pm disable-user --user 0 com.facebook.katana\nRisk: LOW"))
        assertEquals(emptyList<String>(), shellCalls())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { "💡 To undo: \"pm enable com.facebook.katana\"" in output() }
        assertEquals(listOf("pm disable-user --user 0 com.facebook.katana"), shellCalls())
    }

    @Test
    fun blockedAndUnknownWordsOnlyEcho() {
        type(R.id.ai_input, "factory reset", R.id.run_ai_btn)
        waitFor { "✅ BLOCKED: This command is not allowed for safety reasons." in output() }
        // The blocked notice comes from the parse warnings, while the "✅" line is the echoed
        // command's output.
        assertTrue("🚫 Blocked: This command could damage your device" in output())

        type(R.id.ai_input, "make me a sandwich", R.id.run_ai_btn)
        waitFor { "✅ I didn't understand that. Try: disable Facebook" in output() }
        assertNull(latestDialog())
        // Neither input adds a line to the shell log.
        assertFalse(shellCalls().any())
    }
}
