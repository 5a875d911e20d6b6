package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure2 : (String?) -> List<String> {
    override fun invoke(
        pkg: String?,
    ): List<String> = listOf(
        "This will disable $pkg — it won't appear in your app drawer",
        "The app won't run or receive updates until re-enabled",
        "To undo: say \"enable $pkg\" or use the App Ops tab",
    )
}
