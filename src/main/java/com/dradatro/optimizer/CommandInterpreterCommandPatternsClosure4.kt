package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure4 : (String, String?) -> String {
    override fun invoke(
        input: String,
        pkg: String?,
    ): String = if (pkg != null) {
        """pm enable $pkg"""
    } else {
        """echo 'ERROR: Could not identify which app to enable'"""
    }
}
