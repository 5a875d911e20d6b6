package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure22 : (String?) -> List<String> {
    override fun invoke(
        input: String?,
    ): List<String> = listOf(
        "⚠️ This will reboot your device",
        "All running apps will be closed",
        "Shizuku will need to be restarted after reboot",
    )
}
