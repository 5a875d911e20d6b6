/*
 * Bundles one input command with its generated form, risk, category and reversal details.
 */
package com.dradatro.optimizer

/**
 * Only packageName and reversalCommand may be null.
 */
data class ParsedCommand(
    val originalCommand: String,
    val intent: String,
    val packageName: String?,
    val generatedCommand: String,
    val description: String,
    val riskLevel: RiskLevel,
    val category: CommandCategory,
    val needsConfirmation: Boolean,
    val reversible: Boolean,
    val reversalCommand: String?,
    val warnings: List<String>
)
