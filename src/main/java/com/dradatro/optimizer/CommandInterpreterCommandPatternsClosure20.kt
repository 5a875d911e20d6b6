package com.dradatro.optimizer

object CommandInterpreterCommandPatternsClosure20 : (String?) -> List<String> {
    override fun invoke(
        input: String?,
    ): List<String> = listOf(
        "This will clear cache for ALL user apps",
        "Apps may take longer to load on first launch after clearing",
        "This is safe — cache is regenerated automatically",
        "Consider using App Ops tab for targeted cleanup instead",
    )
}
