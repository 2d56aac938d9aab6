/*
 * Lists drink records by their formatted drink time and reports item clicks through the optional
 * listener. update sorts the incoming list in descending order by DrinkRecord's own ordering,
 * diffs it against the list the adapter holds, then refills that same list with copies and
 * dispatches the changes. The constructor list is kept and changed in place, so the caller's
 * reference to it sees the new contents too.
 */
package com.ixvorix.waterduo.modules.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prinotec.cnframework.utils.HBDateUtil
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.OnItemClickListener
import com.ixvorix.waterduo.data.bean.DrinkRecord
import java.util.Date
import java.util.Locale

class DrinkRecordAdapter(
    private val context: Context, private val drinkRecordList: ArrayList<DrinkRecord>
) :
    RecyclerView.Adapter<DrinkRecordAdapter.DrinkRecordViewHolder>() {

    private var listener: OnItemClickListener? = null

    inner class DrinkRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var drinkTimeView: TextView = itemView.findViewById<TextView>(R.id.drinkTimeTextView)

        override fun onClick(v: View) {
            // layoutPosition is read at click time, so the reported index matches the current
            // layout rather than the position at bind.
            if ((listener != null) && (layoutPosition != RecyclerView.NO_POSITION)){
                listener?.onClick(itemView,layoutPosition)
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    fun setClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrinkRecordViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_drink_record, parent, false)
        return DrinkRecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: DrinkRecordViewHolder, position: Int) {
        val drinkRecord = drinkRecordList[position]
        val date = Date(drinkRecord.drinkTime)
        holder.drinkTimeView.text = HBDateUtil.formatTimeToStringWithLocale(date.time, Locale.CHINA, 16f)

    }

    fun update(drinkRecordList: ArrayList<DrinkRecord>) {
        drinkRecordList.sortDescending()
        // The diff must be computed before the clear below, because the callback holds the same
        // list object that gets emptied.
        val diffCallBack=DrinkRecordDiffCallBack(this.drinkRecordList,drinkRecordList)
        val diffResult = DiffUtil.calculateDiff(diffCallBack)
        this.drinkRecordList.clear()
        for (drinkRecord in drinkRecordList){
            // Builds new DrinkRecord objects from id, drinkTime, drinkVolume and drinkTypeId
            // instead of storing the caller's instances.
            this.drinkRecordList.add(DrinkRecord(drinkRecord.id,drinkRecord.drinkTime,drinkRecord.drinkVolume,drinkRecord.drinkTypeId))
        }
        diffResult.dispatchUpdatesTo(this)
    }


    override fun getItemCount(): Int {
        return drinkRecordList.size
    }
}
