package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure14 : (String, String?) -> String {
    override fun invoke(
        input: String,
        pkg: String?,
    ): String {
        return if (pkg != null) {
            """pm revoke $pkg ${CommandInterpreter.extractPermission(input) ?: "android.permission.CAMERA"}"""
        } else {
            """echo 'ERROR: Specify which app and permission'"""
        }
    }
}
