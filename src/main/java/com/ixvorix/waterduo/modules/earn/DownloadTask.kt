/*
 * Carries one download task as immutable values, compared by value and changed only through
 * copy().
 */
package com.ixvorix.waterduo.modules.earn

data class DownloadTask(
    val id: TaskId,
    val title: String,
    val desc: String,
    val coins: Int,
    val status: TaskStatus,
    val type: TaskType,
    val tryPlaySeconds: Int,
    val packageName: String,
    val apkUrl: String,
    val logoUrl: String,
)
