/*
 * Turns raw integers into TaskType, TaskId and TaskStatus by scanning each enum's values in
 * declaration order, returning the first whose value equals the input, otherwise that enum's
 * UNKNOWN entry.
 */
package com.ixvorix.waterduo.modules.earn

fun getTaskType(value: Int): TaskType {
    for (item in TaskType.values()) {
        if (value == item.value) {
            return item
        }
    }
    return TaskType.UNKNOWN
}

fun getTaskId(value: Int): TaskId {
    for (item in TaskId.values()) {
        if (value == item.value) {
            return item
        }
    }
    return TaskId.UNKNOWN
}

fun getTaskStatus(value: Int): TaskStatus {
    for (item in TaskStatus.values()) {
        if (value == item.value) {
            return item
        }
    }
    return TaskStatus.UNKNOWN
}
