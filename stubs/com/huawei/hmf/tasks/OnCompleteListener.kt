// Stand-in for Huawei HMF tasks: completion callback of a Task.
package com.huawei.hmf.tasks

interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
