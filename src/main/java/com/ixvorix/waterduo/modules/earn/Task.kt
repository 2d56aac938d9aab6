package com.ixvorix.waterduo.modules.earn

/**
 * Represents an earn task.
 */
data class Task(
    val id: TaskId,
    val title: String,
    val desc: String,
    val coins: Int,
    val status: TaskStatus,
    val type: TaskType,
    val doubleCoinsEnable: Int,
    val seconds: Int,
    val progressDone: Int,
    val progressTotal: Int
)
