package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure23 : (String, String?) -> String {
    override fun invoke(
        input: String,
        pkg: String?,
    ): String = """reboot"""
}
