package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure21 : (String, String?) -> String {
    override fun invoke(
        input: String,
        pkg: String?,
    ): String = """pm list packages -3 | sed 's/package://' | while read pkg; do pm clear --cache-only ${"\$"}pkg; done"""
}
