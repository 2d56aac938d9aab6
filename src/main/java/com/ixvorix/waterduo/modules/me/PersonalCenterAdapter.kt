/*
 * Renders a list of PersonalCenterData rows followed by one extra logout button row in a
 * RecyclerView. getItemCount reports one more item than the data, getItemViewType marks that last
 * position as BUTTON, and onCreateViewHolder inflates the logout layout for it. onBindViewHolder
 * only wires a click callback on the button row, while data rows get their text, avatar, height
 * and separators. Clicks reach the outside only after setOnItemClickListener has been called.
 */
package com.ixvorix.waterduo.modules.me

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.common.OnItemClickListener

class PersonalCenterAdapter(val data: List<PersonalCenterData>) : RecyclerView.Adapter<PersonalCenterAdapter.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, and the safe call in the button handler
     * then drops the click.
     */
    private var listener: OnItemClickListener? = null

    /**
     * The index equal to data.size exists only because getItemCount adds one: with three rows,
     * positions 0 to 2 are CUSTOM and 3 is BUTTON.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == data.size) {
            PersonalCenterItemViewType.BUTTON.ordinal
        } else {
            PersonalCenterItemViewType.CUSTOM.ordinal
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonalCenterAdapter.ViewHolder {
        val layoutId = if (viewType == PersonalCenterItemViewType.CUSTOM.ordinal) {
            R.layout.item_personal_center
        } else {
            R.layout.item_personal_center_logout
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (position == data.size) {
            //logout button
            holder.itemView.setOnClickListener {
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClick(it, position)
                }
            }
        } else {
            // Rows with a bottom division are made 69 dp tall and others 65 dp, by changing the
            // view's existing LayoutParams in place.
            val layoutParams = holder.itemView.layoutParams
            if (data[position].showBottomDivision) {
                layoutParams.height = HBDisplayUtil.dp2Px(HBApplication.context, 69f).toInt()
            } else {
                layoutParams.height = HBDisplayUtil.dp2Px(HBApplication.context, 65f).toInt()
            }
            holder.title?.text = data[position].title
            holder.desc?.text = data[position].desc
            //卡片信息头像
            if (data[position].image != null && null != holder.icon) {
                // The row's image field only decides whether a load happens. The picture itself is
                // the current user's avatar, and Glide caches both the source and the resized data
                // on disk.
                Glide.with(holder.icon.context)
                    .load(UserInfoManager.userInfo?.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.icon)
            }
            holder.line?.visibility = if (data[position].showBottomLine) View.VISIBLE else View.GONE
            holder.division?.visibility = if (!data[position].showBottomDivision) View.GONE else View.VISIBLE
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView? = itemView.findViewById(R.id.title)
        val icon: ImageView? = itemView.findViewById(R.id.icon)
        val desc: TextView? = itemView.findViewById(R.id.desc)
        val line: View? = itemView.findViewById(R.id.bottomLine)
        val division: View? = itemView.findViewById(R.id.bottomDivision)

    }
}
