/*
 * Pins CommandInterpreter.parse on plain-word input: blocked patterns, apps resolved by name or
 * package id, permission and network-mode words, and what unknown input returns. Several cases
 * check rule order, since one sentence such as "disable camera permission for Instagram app" fits
 * more than one rule and only the first one that matches decides the command.
 */
package com.dradatro.optimizer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CommandInterpreterTest {

    private fun command(input: String) = CommandInterpreter.parse(input).generatedCommand

    @Test
    fun blockedPatternsComeBeforeEveryRule() {
        // Some of these also hold words of other rules, such as "disable app"; blocking still
        // wins, and it needs no confirmation since the command only echoes.
        for (input in listOf("factory reset", "rm -rf /system", "reboot recovery", "su -c id", "killall apps", "disable app and wipe data")) {
            val parsed = CommandInterpreter.parse(input)
            assertEquals(input, RiskLevel.BLOCKED, parsed.riskLevel)
            assertEquals("echo 'BLOCKED: This command is not allowed for safety reasons.'", parsed.generatedCommand)
            assertFalse(parsed.needsConfirmation)
        }
    }

    @Test
    fun packageByNameOrById() {
        assertEquals("am force-stop com.google.android.youtube", command("force stop YouTube"))
        assertEquals("pm uninstall --user 0 com.example.game", command("uninstall app com.example.game"))
        // With no known name or package id, no package is found and the command only echoes an
        // error instead of calling pm.
        assertEquals("echo 'ERROR: Could not identify the app package name'", command("disable this app"))
        val parsed = CommandInterpreter.parse("freeze app called telegram")
        assertEquals("org.telegram.messenger", parsed.packageName)
        // Freezing maps to disabling, so its reversal enables the same package.
        assertEquals("pm enable org.telegram.messenger", parsed.reversalCommand)
    }

    @Test
    fun permissionExtraction() {
        val parsed = CommandInterpreter.parse("revoke camera permission for Instagram")
        assertEquals("pm revoke com.instagram.android android.permission.CAMERA", parsed.generatedCommand)
        assertTrue(parsed.needsConfirmation)
        assertEquals("pm grant com.whatsapp android.permission.RECORD_AUDIO", command("grant microphone permission to whatsapp"))
        // The grant rule still matches without a permission word, but the command only echoes an
        // error.
        assertTrue(command("grant permission to com.example.app").startsWith("echo 'ERROR: Could not identify which permission to grant."))
        // A grant is undone by revoking the same permission from the same package.
        assertEquals("pm revoke com.whatsapp android.permission.RECORD_AUDIO", CommandInterpreter.parse("grant microphone permission to whatsapp").reversalCommand)
    }

    @Test
    fun permissionAndCacheWordsComeBeforeTheAppRules() {
        // These verbs would also fit the app rules, but the permission word sends them to revoke
        // or grant.
        assertEquals("pm revoke com.instagram.android android.permission.CAMERA", command("disable camera permission for Instagram app"))
        assertEquals("pm revoke com.instagram.android android.permission.CAMERA", command("remove camera permission from Instagram app"))
        assertEquals("pm grant com.instagram.android android.permission.CAMERA", command("enable camera permission for Instagram app"))
        // Cache words come first, so both phrasings give a cache-only clear of the named app.
        assertEquals("pm clear --cache-only com.google.android.youtube", command("delete cache of YouTube app"))
        assertEquals("pm clear --cache-only com.google.android.youtube", command("clear cache for YouTube"))
    }

    @Test
    fun networkModeExtraction() {
        // Each mode phrase yields one setting value, even when it names two generations; with no
        // mode word the command only echoes an error.
        assertEquals("settings put global preferred_network_mode 26", command("switch to 5G and 4G network"))
        assertEquals("settings put global preferred_network_mode 10", command("force LTE"))
        assertEquals("settings put global preferred_network_mode 1", command("change network to 2g"))
        assertTrue(command("change network mode").startsWith("echo 'ERROR: Could not identify the network mode."))
    }

    @Test
    fun unknownInputAndItsFirstHint() {
        val unknown = CommandInterpreter.parse("make me a sandwich")
        assertEquals("unknown", unknown.intent)
        assertFalse(unknown.needsConfirmation)
        assertNull(unknown.packageName)
        // Unknown input lists example phrases as warnings; the first, "disable Facebook", is
        // parsed below to show it really works.
        assertTrue(unknown.warnings.contains("• \"disable Facebook\""))

        val hint = CommandInterpreter.parse("disable Facebook")
        assertEquals("disable_app", hint.intent)
        assertEquals("pm disable-user --user 0 com.facebook.katana", hint.generatedCommand)
        // Unlike "disable this app", which gets a package error, "disable bluetooth" is not
        // treated as an app request at all.
        assertEquals("unknown", CommandInterpreter.parse("disable bluetooth").intent)
    }
}
