package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure15 : (String?) -> String {
    override fun invoke(
        input: String?,
    ): String = """settings put global preferred_network_mode 0"""
}
