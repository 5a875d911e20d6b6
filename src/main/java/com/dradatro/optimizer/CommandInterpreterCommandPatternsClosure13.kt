package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure13 : (String?) -> List<String> {
    override fun invoke(
        pkg: String?,
    ): List<String> = listOf(
        "This will revoke the permission — the app won't be able to use it",
        "Some apps may crash or misbehave without required permissions",
        "To undo: say \"grant permission for [app]\"",
    )
}
