/*
 * Binds the four preformatted strings of each WithdrawRecordData to one row of
 * item_withrecord_record. The adapter does no formatting and handles no clicks. It reads the
 * shared list at bind time, so rows added by the owner appear after a notify call.
 */
package com.ixvorix.waterduo.modules.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvorix.waterduo.R

/**
 * This list is the same instance the owning activity fills, not a copy.
 */
class WithdrawRecordAdapter(val data: MutableList<WithdrawRecordData>): RecyclerView.Adapter<WithdrawRecordAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_withrecord_record, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = this.data[position]
        holder.title.text = data.title
        holder.date.text = data.date
        holder.money.text = data.money
        holder.operation.text = data.operation
    }

    /**
     * Caches the four text views once for each inflated row.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.withdrawTitle)
        val date = itemView.findViewById<TextView>(R.id.date)
        val money = itemView.findViewById<TextView>(R.id.withdrawMoney)
        val operation = itemView.findViewById<TextView>(R.id.operation)
    }
}
