/*
 * Describes one catalog command; isDangerous defaults to false when omitted.
 */
package com.dradatro.optimizer

data class CommandEntry(
    val category: String,
    val name: String,
    val command: String,
    val description: String,
    val isDangerous: Boolean = false
)
