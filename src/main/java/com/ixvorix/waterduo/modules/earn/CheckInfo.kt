/*
 * Holds one check-in day's status, reward coins, task ids and double-coin flag.
 */
package com.ixvorix.waterduo.modules.earn

data class CheckInfo(val day: Int, var isCheck: CheckStatus, val coins: Int, val taskId: Int, val taskType: Int, var doubleCoinsEnable: Boolean)
