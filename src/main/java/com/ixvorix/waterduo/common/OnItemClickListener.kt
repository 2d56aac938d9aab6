/*
 * Callback interface receiving the clicked view and the item's position.
 */
package com.ixvorix.waterduo.common

import android.view.View

interface OnItemClickListener {
    /**
     * 条目点击监听
     */
    fun onClick(view: View, position: Int)
}
