package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure : (String?) -> String {
    override fun invoke(
        pkg: String?,
    ): String = """pm enable $pkg"""
}
