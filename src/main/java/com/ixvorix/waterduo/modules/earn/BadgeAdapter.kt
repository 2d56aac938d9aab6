/*
 * Renders a list of BadgeData as grid tiles, each with an image, a name and a status label, and
 * passes tile clicks to an OnItemClickListener along with the tile's position. The list is kept by
 * reference, so the owner changes it in place and then calls notifyDataSetChanged. At bind time
 * the status value picks the image, its transparency and the label.
 */
package com.ixvorix.waterduo.modules.earn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.OnItemClickListener

class BadgeAdapter(val data: List<BadgeData>): RecyclerView.Adapter<BadgeAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, so taps before that do nothing.
     */
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_badge, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val badgeImageView: ImageView = itemView.findViewById(R.id.badgeImageView)
        val badgeNameTextView: TextView = itemView.findViewById(R.id.badgeNameTextView)
        val statusTextView: TextView = itemView.findViewById(R.id.statusTextView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A new listener is set on every bind, so the position passed on is the one from this
        // holder's latest bind.
        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(it, position)
            }
        }
        holder.badgeNameTextView.text = data[position].name
        // Each branch sets the image and alpha again because holders are reused; a status other
        // than 0, 1 or 2 matches no branch and keeps what the previous bind set.
        when (data[position].status) {
            0 -> {
                // 未获得
                holder.badgeImageView.setImageResource(R.drawable.ic_badge_not_get)
                holder.badgeImageView.alpha = 1.0f
                holder.statusTextView.visibility = View.VISIBLE
                holder.statusTextView.setBackgroundResource(R.drawable.bg_badge_status_not_get)
                holder.statusTextView.text = "未获得"
            }
            1 -> {
                // 可领取
                holder.badgeImageView.setImageResource(data[position].badgeResource)
                // Half alpha marks a claimable badge, which shares its image with the claimed
                // state that uses full alpha.
                holder.badgeImageView.alpha = 0.5f
                holder.statusTextView.visibility = View.VISIBLE
                holder.statusTextView.setBackgroundResource(R.drawable.bg_badge_status_can_get)
                holder.statusTextView.text = "可领取"
            }
            2 -> {
                // 已获得
                holder.badgeImageView.setImageResource(data[position].badgeResource)
                holder.badgeImageView.alpha = 1.0f
                // INVISIBLE rather than GONE keeps the label's space, so claimed tiles keep the
                // same layout as the others.
                holder.statusTextView.visibility = View.INVISIBLE
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
