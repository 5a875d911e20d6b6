package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure18 : (String, String?) -> String {
    override fun invoke(
        input: String,
        pkg: String?,
    ): String = """pm list packages -3"""
}
