package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure11 : (String, String?) -> String {
    override fun invoke(
        input: String,
        pkg: String?,
    ): String {
        return if (pkg != null) {
            """pm grant $pkg ${CommandInterpreter.extractPermission(input) ?: "android.permission.CAMERA"}"""
        } else {
            """echo 'ERROR: Specify which app and permission'"""
        }
    }
}
