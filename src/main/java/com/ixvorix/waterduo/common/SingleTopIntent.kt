/*
 * Intent whose flags reuse an existing target activity and clear those above it, rather than
 * creating another.
 */
package com.ixvorix.waterduo.common

import android.content.Context
import android.content.Intent

class SingleTopIntent(context: Context, cls: Class<*>) :
    Intent(context, cls) {
    init {
        addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
    }
}
