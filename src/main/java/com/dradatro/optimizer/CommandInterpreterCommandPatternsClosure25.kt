package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure25 : (String?) -> List<String> {
    override fun invoke(
        pkg: String?,
    ): List<String> = listOf(
        "This will disable AND hide $pkg from your app drawer",
        "The app won't run, update, or appear in your launcher",
        "To undo: say \"unfreeze $pkg\"",
    )
}
