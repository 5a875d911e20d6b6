package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure19 : (String, String?) -> String {
    override fun invoke(
        input: String,
        pkg: String?,
    ): String = if (Regex("""(?i).*(battery|charge)""").containsMatchIn(input)) {
        """dumpsys battery"""
    } else if (Regex("""(?i).*(ram|memory)""").containsMatchIn(input)) {
        """cat /proc/meminfo"""
    } else if (Regex("""(?i).*(storage|space|disk)""").containsMatchIn(input)) {
        """df -h /data"""
    } else {
        """getprop ro.product.model; getprop ro.build.version.release; getprop ro.build.display.id"""
    }
}
