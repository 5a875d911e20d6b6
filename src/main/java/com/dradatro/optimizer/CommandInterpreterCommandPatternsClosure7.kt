package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure7 : (String?) -> List<String> {
    override fun invoke(
        pkg: String?,
    ): List<String> = listOf(
        "This will immediately stop $pkg",
        "Unsaved data in the app may be lost",
        "The app may restart automatically if it has background services",
    )
}
