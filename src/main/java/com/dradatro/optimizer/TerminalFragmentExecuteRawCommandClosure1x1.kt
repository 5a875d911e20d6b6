package com.dradatro.optimizer

import kotlinx.coroutines.CoroutineScope

internal class TerminalFragmentExecuteRawCommandClosure1x1(
    private val fragment: SystemFragment,
    private val output: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.appendOutput(output)
    }
}
