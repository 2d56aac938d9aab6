package com.ixvorix.waterduo.modules.home

import androidx.recyclerview.widget.DiffUtil
import com.ixvorix.waterduo.data.bean.DrinkRecord

/**
 * Records are the same item by id, and unchanged while all their fields are equal.
 */
class DrinkRecordDiffCallBack(private val oldList: List<DrinkRecord>, private val newList: List<DrinkRecord>) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]
}
