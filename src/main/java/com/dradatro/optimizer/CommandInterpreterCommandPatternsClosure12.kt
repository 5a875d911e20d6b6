package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure12 : (String?) -> String {
    override fun invoke(
        pkg: String?,
    ): String = """pm grant $pkg android.permission.CAMERA"""
}
