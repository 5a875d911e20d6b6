/*
 * Six fixed categories of command, the last one being UNKNOWN.
 */
package com.dradatro.optimizer

enum class CommandCategory { APP_MANAGEMENT, STORAGE, PERMISSIONS, NETWORK, SYSTEM_INFO, UNKNOWN }
