// Stand-in for Huawei HMF tasks: an already finished task whose listeners run on the main thread.
package com.huawei.hmf.tasks

import android.os.Handler
import android.os.Looper

class Task<T>(private val error: Exception?) {
    val isSuccessful: Boolean get() = error == null
    val exception: Exception get() = error!!

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
        return this
    }
}
