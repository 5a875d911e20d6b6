package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure17 : (String, String?) -> String {
    override fun invoke(
        input: String,
        pkg: String?,
    ): String = """settings put global preferred_network_mode ${CommandInterpreter.extractNetworkBitmask(input)
        ?: "10"
    }"""
}
