package com.dradatro.optimizer

/**
 * The Shizuku user service: Shizuku starts it in its own process as the shell user,
 * so the commands it runs have ADB-level privileges.
 */
class PrivilegedService : IPrivilegedService.Stub() {

    override fun listPackages(): List<String> =
        runCommand("pm list packages").lines()
            .filter { it.startsWith("package:") }
            .map { it.removePrefix("package:").trim() }

    override fun forceStopPackage(packageName: String): Boolean = exec("am force-stop $packageName").first == 0

    override fun trimCaches(): Boolean = exec("pm trim-caches 999999999999999").first == 0

    override fun runCommand(command: String): String = exec(command).second

    private fun exec(command: String): Pair<Int, String> {
        val process = ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        return process.waitFor() to output
    }
}
