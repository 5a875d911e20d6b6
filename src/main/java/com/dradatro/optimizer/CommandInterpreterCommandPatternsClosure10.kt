package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure10 : (String?) -> String {
    override fun invoke(
        pkg: String?,
    ): String = """pm revoke $pkg android.permission.CAMERA"""
}
