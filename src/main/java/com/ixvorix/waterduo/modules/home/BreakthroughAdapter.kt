/*
 * Renders level cells, each an equal share of recyclerViewWidth wide, styled by status and
 * position as passed, final gift, current or upcoming. Binding the current level hands its bubble
 * to one shared ValueAnimator that bobs it, and cancelAnimation stops and hides it.
 * recyclerViewWidth must be set before any view holder is created.
 */
package com.ixvorix.waterduo.modules.home

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.OnItemClickListener

class BreakthroughAdapter(val data: List<BreakthroughInfo>) : RecyclerView.Adapter<BreakthroughAdapter.ViewHolder>() {

    var recyclerViewWidth = 0
    private var listener: OnItemClickListener? = null
    private var bubbleAnimator: ValueAnimator? = null
    private var animBubbleView: View? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bubble: TextView = itemView.findViewById(R.id.bubble)
        val icon: TextView = itemView.findViewById(R.id.icon)
        val desc: TextView = itemView.findViewById(R.id.descTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_breakthrough, parent, false)
        // Width is read only here, so recyclerViewWidth must be set first: 1080 px over 6 levels
        // gives 180 px per cell, and a width of 0 gives zero-width cells.
        val layoutParams = LinearLayout.LayoutParams(recyclerViewWidth / data.size, ViewGroup.LayoutParams.MATCH_PARENT)
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(it, position)
            }
        }
        // Branch order matters: a passed last level still gets the passed style, while an unpassed
        // last level always gets the gift, even at status 1, so its bubble never animates. With 7
        // levels, index 6 at status 1 lands in the second branch.
        if (item.status == 0) {
            // 已经过去
            holder.bubble.visibility = View.INVISIBLE
            holder.icon.text = item.desc
            holder.icon.setTextColor(HBApplication.context.resources.getColor(R.color.text_color_999999))
            holder.icon.setBackgroundResource(R.drawable.ic_checkin_coins_unselected)
            holder.desc.setTextColor(HBApplication.context.resources.getColor(R.color.text_color_999999))
            holder.desc.text = "已过关"
        } else if (position == data.size - 1) {
            // 最后的大礼包
            holder.bubble.visibility = View.VISIBLE
            holder.icon.setBackgroundResource(R.drawable.ic_checkin_gift)
            holder.icon.text = ""
            holder.desc.text = "BOSS战"
            holder.bubble.visibility = View.VISIBLE
            holder.bubble.text = "大礼包"
        } else if (item.status == 1) {
            // 当前关卡
            holder.bubble.visibility = View.VISIBLE
            holder.icon.setBackgroundResource(R.drawable.ic_checkin_double)
            holder.icon.text = ""
            holder.desc.text = "当前关卡"
            holder.bubble.visibility = View.VISIBLE
            holder.bubble.text = "+${item.desc}"
            // Only the latest current-level bubble is kept; binding another one replaces it, and
            // startAnimation cancels the old animator first.
            animBubbleView = holder.bubble
            startAnimation()
        } else {
            // 剩余的关卡样式
            holder.bubble.visibility = View.INVISIBLE
            holder.icon.setBackgroundResource(R.drawable.ic_checkin_coins_selected)
            holder.icon.text = item.desc
            holder.desc.text = "第${item.checkPoint}关"
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Bobs the stored bubble between 0 and 2 dp on translationY, reversing every 800 ms without
     * end; the update listener reads animBubbleView on each frame, so it moves whichever bubble is
     * stored at that moment.
     */
    private fun startAnimation() {
        bubbleAnimator?.cancel()
        bubbleAnimator = ValueAnimator.ofFloat(
            0f,
            HBDisplayUtil.dp2Px(HBApplication.context, 2f)
        )
        bubbleAnimator?.apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 800
            addUpdateListener {
                animBubbleView?.translationY = it.animatedValue as Float
            }
            // 开始动画
            start()
        }
    }

    /**
     * Hides the bubble before dropping the reference, because once the field is null the view can
     * no longer be reached; then it stops and releases the animator.
     */
    fun cancelAnimation() {
        animBubbleView?.visibility = View.INVISIBLE
        animBubbleView = null
        bubbleAnimator?.cancel()
        bubbleAnimator = null
    }
}
