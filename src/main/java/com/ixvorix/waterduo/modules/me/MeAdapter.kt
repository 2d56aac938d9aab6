/*
 * Binds a list of MeData rows into item_me views for a RecyclerView and forwards row clicks to an
 * optional OnItemClickListener. Each row shows an icon and a title, plus either a description or a
 * trailing arrow, never both.
 */
package com.ixvorix.waterduo.modules.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.OnItemClickListener

class MeAdapter(
    val data: List<MeData>
) : RecyclerView.Adapter<MeAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called, so any clicks before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.titleTextView)
        val desc: TextView = itemView.findViewById(R.id.descTextView)
        val arrow: View = itemView.findViewById(R.id.arrow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_me, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(it, position)
            }
        }
        holder.icon.setImageResource(data[position].imageResource)
        holder.title.text = data[position].title
        // Both views' visibility is set in each branch because recycled holders may still carry
        // the other state. For example, a desc of "" hides the description and shows the arrow.
        if (data[position].desc.isNullOrEmpty()) {
            holder.desc.visibility = View.GONE
            holder.arrow.visibility = View.VISIBLE
        } else {
            holder.arrow.visibility = View.GONE
            holder.desc.visibility = View.VISIBLE
            holder.desc.text = data[position].desc
        }
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
