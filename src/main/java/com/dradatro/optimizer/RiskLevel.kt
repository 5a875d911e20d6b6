/*
 * Five risk grades, declared from SAFE through HIGH to BLOCKED.
 */
package com.dradatro.optimizer

enum class RiskLevel { SAFE, LOW, MEDIUM, HIGH, BLOCKED }
