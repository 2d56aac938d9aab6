/*
 * Renders a row of check-in days as equal-width items, one per CheckInfo entry. Each bind picks
 * one of three looks: an unclaimed day with its coin count (or a gift icon on the last day), a
 * claimed day, or the current day with doubling available and a bobbing "+coins" bubble. The
 * bubble view and its single animator live in shared fields: startAnimation replaces them and
 * cancelAnimation stops them. Callers set recyclerViewWidth and currentCheckDay before items are
 * created and bound, and clicks go to the listener set through setOnItemClickListener.
 */
package com.ixvorix.waterduo.modules.earn

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.Constants
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.OnItemClickListener

class CheckInAdapter(val data: MutableList<CheckInfo>) : RecyclerView.Adapter<CheckInAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bubble: TextView = itemView.findViewById(R.id.bubble)
        val icon: TextView = itemView.findViewById(R.id.icon)
        val desc: TextView = itemView.findViewById(R.id.descTextView)
    }

    private var listener: OnItemClickListener? = null
    /**
     * Holds at most one bubble at a time. A later bind of another doubleable item overwrites it,
     * so only the newest bubble moves.
     */
    private var animBubbleView: View? = null
    private var bubbleAnimator: ValueAnimator? = null
    /**
     * Must be set before the first view holder is created. At 0, every item gets zero width.
     */
    var recyclerViewWidth = 0
    var currentCheckDay = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_breakthrough, parent, false)
        )
        // Splits the width evenly. For example, 700 px across 7 days gives each item 100 px.
        viewHolder.itemView.layoutParams = LinearLayout.LayoutParams(recyclerViewWidth / data.size, LinearLayout.LayoutParams.MATCH_PARENT)
        return viewHolder
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val check = data[position]
        // The click reports the position captured at bind time, not the holder's current adapter
        // position.
        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(it, position)
            }
        }
        // Holders are recycled, so the bubble visibility and text colour are reset before each
        // bind sets them again.
        holder.bubble.visibility = View.INVISIBLE
        holder.desc.setTextColor(HBApplication.context.resources.getColor(R.color.text_color_333333))
        if (check.isCheck == CheckStatus.NOT_CHECKED) {
            holder.desc.text = "${check.day}天"
            if (position == data.lastIndex) {
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_gift)
                holder.icon.text = ""
            } else {
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_coins_selected)
                holder.icon.text = "${check.coins}"
            }
        } else {
            // Doubling shows only for a day that is not NOT_CHECKED, has doubleCoinsEnable set,
            // matches currentCheckDay, and has the reward-video placement enabled. Every other
            // non-NOT_CHECKED day is drawn as claimed.
            if (check.doubleCoinsEnable && currentCheckDay == check.day && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_double)
                holder.icon.text = ""
                holder.desc.text = "可翻倍"
                holder.bubble.visibility = View.VISIBLE
                holder.bubble.text = "+${check.coins}"
                animBubbleView = holder.bubble
                startAnimation()
            } else {
                holder.icon.setBackgroundResource(R.drawable.ic_checkin_coins_unselected)
                holder.desc.setTextColor(HBApplication.context.resources.getColor(R.color.text_color_999999))
                holder.desc.text = "已领"
            }
        }

    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    private fun startAnimation() {
        // Bobs the bubble between 0 and 2 dp, forever and in reverse, 800 ms each way. A rebind
        // stops the earlier animator first.
        bubbleAnimator?.cancel()
        bubbleAnimator = ValueAnimator.ofFloat(0f, HBDisplayUtil.dp2Px(HBApplication.context, 2f))?.apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 800
            addUpdateListener {
                animBubbleView?.translationY = it.animatedValue as Float
            }
        }
        bubbleAnimator?.start()
    }

    /**
     * Hides the bubble and drops both references. A later bind of a doubleable day starts a new
     * animator.
     */
    fun cancelAnimation() {
        animBubbleView?.visibility = View.INVISIBLE
        animBubbleView = null
        bubbleAnimator?.cancel()
        bubbleAnimator = null
    }
}
