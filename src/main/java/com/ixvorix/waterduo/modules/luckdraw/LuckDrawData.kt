/*
 * Immutable data class bundling position, coins, fragment text, task id, task type and type,
 * compared by value.
 */
package com.ixvorix.waterduo.modules.luckdraw

data class LuckDrawData(val position: Int,
                        val coins: Int,
                        val fragment: String,
                        val taskId: Int,
                        val taskType: Int,
                        val type: Int)
