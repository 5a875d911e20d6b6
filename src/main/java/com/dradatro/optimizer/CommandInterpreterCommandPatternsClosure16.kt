package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure16 : (String?) -> List<String> {
    override fun invoke(
        input: String?,
    ): List<String> = listOf(
        "⚠️ This will change your network mode — you may lose signal briefly",
        "If you select 2G only, data will be very slow",
        "If you select a mode your carrier doesn't support, you'll lose connection",
        "To undo: say \"reset network mode\"",
    )
}
