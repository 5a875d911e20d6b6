package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure24 : (String?) -> String {
    override fun invoke(
        pkg: String?,
    ): String = """pm enable $pkg; pm unhide $pkg"""
}
