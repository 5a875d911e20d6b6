package com.dradatro.optimizer

import kotlinx.coroutines.CoroutineScope

internal class TerminalFragmentExecuteAICommandClosure2x1(
    private val fragment: SystemFragment,
    private val output: String,
    private val parsed: ParsedCommand
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.appendOutput("\n✅ $output")
        if (parsed.reversible && parsed.reversalCommand != null) {
            fragment.appendOutput("💡 To undo: \"${parsed.reversalCommand}\"")
        }
    }
}
