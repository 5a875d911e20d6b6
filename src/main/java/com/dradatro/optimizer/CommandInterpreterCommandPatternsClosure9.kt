package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure9 : (String, String?) -> String {
    override fun invoke(
        input: String,
        pkg: String?,
    ): String = if (pkg != null) {
        """pm clear --cache-only $pkg"""
    } else {
        """echo 'Tip: Say "clear cache for [app name]" to target a specific app, or "clear all cache" for system-wide cleanup'"""
    }
}
