package com.dradatro.optimizer

data class ParsedCommand(
    val originalInput: String,
    val intent: String,
    val targetPackage: String?,
    val shellCommand: String,
    val description: String,
    val riskLevel: RiskLevel,
    val category: CommandCategory,
    val requiresConfirmation: Boolean,
    val reversible: Boolean,
    val reversalCommand: String?,
    val warnings: List<String>
)
