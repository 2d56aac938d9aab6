/*
 * Shows a list of profile rows followed by one extra logout row. getItemCount adds one slot beyond
 * the data, and getItemViewType marks that last index as DELETE so onCreateViewHolder inflates the
 * logout layout for it. onBindViewHolder fills ordinary rows from PersonalInfoData with height,
 * title, description, icon and separator visibility, but gives the logout row only a click
 * handler. Clicks on any row reach the listener registered through setOnItemClickListener,
 * together with the position captured at bind time.
 */
package com.ixvorix.waterduo.modules.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.common.OnItemClickListener

class PersonalInfoAdapter(val data: List<PersonalInfoData>) : RecyclerView.Adapter<PersonalInfoAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and clicks before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    /**
     * Both layouts share this holder, and each lookup is nullable so a view a layout lacks stays
     * null and the safe calls below skip it.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView? = itemView.findViewById(R.id.title)
        val icon: ImageView? = itemView.findViewById(R.id.icon)
        val desc: TextView? = itemView.findViewById(R.id.desc)
        val line: View? = itemView.findViewById(R.id.bottomLine)
        val divide: View? = itemView.findViewById(R.id.bottomDivide)
    }

    // The extra last position is the logout item
    override fun getItemViewType(position: Int): Int {
        if (position == data.size) {
            return PersonalInfoItemViewType.DELETE.ordinal
        }
        return PersonalInfoItemViewType.CUSTOM.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any type other than CUSTOM, which here means DELETE, gets the logout layout.
        val layoutId = if (viewType == PersonalInfoItemViewType.CUSTOM.ordinal) {
            R.layout.item_personal_info
        } else {
            R.layout.item_personal_info_logout
        }
        // attachToRoot is false because RecyclerView attaches item views itself.
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // With empty data this is 1, so the list shows only the logout row at index 0.
        return data.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A fresh handler is set on every bind, the logout row included.
        holder.itemView.setOnClickListener {
            if (position == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            listener?.onClick(it, position)
        }

        // The logout row has no data entry, and reading data[data.size] would throw, so binding
        // stops here.
        if (position == data.size) {
            return
        }

        // The existing layout params are changed in place, making a row with the divider 60dp tall
        // and one without it 56dp tall.
        val layoutParams = holder.itemView.layoutParams
        val showBottomDivide = data[position].showBottomDivide

        if (showBottomDivide) {
            layoutParams.height = HBDisplayUtil.dp2Px(HBApplication.context, 60f).toInt()
            holder.divide?.visibility = View.VISIBLE
        } else {
            layoutParams.height = HBDisplayUtil.dp2Px(HBApplication.context, 56f).toInt()
            holder.divide?.visibility = View.GONE
        }

        holder.title?.text = data[position].title
        holder.desc?.text = data[position].desc
        // Only a non-null image triggers loading. The icon then shows the current user's avatar
        // with corners rounded by 22dp, or ic_user_logo if loading fails.
        data[position].image?.let {
            Glide.with(holder.icon!!.context).load(UserInfoManager.userInfo?.avatar).apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        HBDisplayUtil.dp2Px(HBApplication.context, 22f).toInt()
                    )
                )
            )
                .error(R.drawable.ic_user_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.icon)
        }

        // The thin bottom line is set independently of the divider, so a row can show both, one or
        // neither.
        holder.line?.visibility = if (data[position].showBottomLine) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
