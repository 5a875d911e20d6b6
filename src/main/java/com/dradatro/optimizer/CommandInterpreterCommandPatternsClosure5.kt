package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure5 : (String?) -> List<String> {
    override fun invoke(
        pkg: String?,
    ): List<String> = listOf(
        "⚠️ This will PERMANENTLY uninstall $pkg",
        "App data will be lost",
        "This cannot be undone — you'll need to reinstall from Play Store",
        "For system apps: this uses 'pm uninstall --user 0' (removable, but requires ADB to restore)",
    )
}
