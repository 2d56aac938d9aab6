/*
 * Fills each row of a task list from item_task with the task's title, description, coin reward,
 * icon, divider and optional progress, and styles the row's button by TaskStatus. Buttons in the
 * CAN_GET state join canGetButtons, which one shared ValueAnimator pulses together. Buttons with
 * remaining seconds get a CountDownTimer stored in their tag and listed in countDownButtons, and
 * each finished timer posts a RefreshTaskEvent. Every bind first clears the holder's earlier
 * state, and cancelAnimation stops the animator and every tracked timer at once.
 */
package com.ixvorix.waterduo.modules.earn

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinotec.cnframework.HBApplication
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.OnItemClickListener
import com.ixvorix.waterduo.common.RefreshTaskEvent

import org.greenrobot.eventbus.EventBus

class TaskAdapter(val data: List<Task>) :  RecyclerView.Adapter<TaskAdapter.BaseViewHolder>() {
    private var listener: OnItemClickListener? = null
    /**
     * onCreateViewHolder only ever builds NormalViewHolder, so the when in onBindViewHolder has no
     * other branch to bind.
     */
    open class BaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    class NormalViewHolder(itemView: View): BaseViewHolder(itemView) {
        val taskTitle = itemView.findViewById<TextView>(R.id.taskTitle)
        val taskDesc = itemView.findViewById<TextView>(R.id.taskDesc)
        val taskIcon = itemView.findViewById<ImageView>(R.id.taskIcon)
        val taskCoins = itemView.findViewById<TextView>(R.id.taskCoins)
        val button = itemView.findViewById<TextView>(R.id.button)
        val bottomLine = itemView.findViewById<View>(R.id.bottomLine)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)
        val progressDesc = itemView.findViewById<TextView>(R.id.progressDesc)
    }


    /**
     * viewType is ignored: every row inflates item_task, with attachToRoot false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false)
        return NormalViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * Buttons now showing the CAN_GET state; the animator's update listener rescales every member
     * on each frame, so a button pulses only while it is in this set.
     */
    private var canGetButtons = mutableSetOf<TextView>()
    /**
     * Buttons whose tag holds a running CountDownTimer, kept so cancelAnimation can reach each
     * one.
     */
    private var countDownButtons = mutableSetOf<TextView>()
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when(holder) {
            is NormalViewHolder -> {
                holder.taskTitle.text = data[position].title
                holder.taskDesc.text = data[position].desc
                holder.taskCoins.text = "+${data[position].coins}"
                // The lambda keeps the position given to this bind and reads listener only when
                // clicked, so a listener set after binding still receives the click.
                holder.itemView.setOnClickListener {
                    if (position != RecyclerView.NO_POSITION) {
                        this.listener?.onClick(it, position)
                    }
                }
                // A recycled holder may still carry an earlier task's state. Dropping it from both
                // sets, resetting its scale and cancelling its old timer stops it pulsing or ticking
                // another task's countdown.
                canGetButtons.remove(holder.button)
                countDownButtons.remove(holder.button)
                holder.button.scaleX = 1f
                holder.button.scaleY = 1f
                if (holder.button.tag != null) {
                    (holder.button.tag as? CountDownTimer)?.cancel()
                }
                val task = data[position]
                when(task.status) {
                    TaskStatus.TODO -> {
                        holder.button.setBackgroundResource(R.drawable.bg_task_todo)
                        holder.button.setTextColor(HBApplication.context.resources.getColor(R.color.task_todo_color))
                        when(data[position].id) {
                            else -> holder.button.text = "去完成"
                        }
                    }

                    TaskStatus.CAN_GET -> {
                        holder.button.setBackgroundResource(R.drawable.bg_task_can_get)
                        holder.button.setTextColor(HBApplication.context.resources.getColor(R.color.task_can_get_color))
                        holder.button.text = "立即领取"
                        canGetButtons.add(holder.button)
                        // Only the first CAN_GET bind creates the animator; later calls return at
                        // once, and the new button simply joins the set the animator already
                        // scales.
                        startTaskButtonAnimation()
                    }
                    TaskStatus.DONE,
                    TaskStatus.WAITING_TODO -> {
                        // Zero seconds means a fixed label, where DONE and WAITING_TODO differ
                        // only in drawable, colour and text; any other count shows a countdown for
                        // either status.
                        if (task.seconds == 0) {
                            if (task.status == TaskStatus.DONE) {
                                holder.button.setBackgroundResource(R.drawable.bg_task_done)
                                holder.button.setTextColor(HBApplication.context.resources.getColor(R.color.task_done_color))
                                holder.button.text = "已完成"
                            } else if (task.status == TaskStatus.WAITING_TODO) {
                                holder.button.setBackgroundResource(R.drawable.bg_task_todo)
                                holder.button.setTextColor(HBApplication.context.resources.getColor(R.color.task_todo_color))
                                holder.button.text = "待完成"
                            }
                        } else {
                            holder.button.setBackgroundResource(R.drawable.bg_task_todo)
                            holder.button.setTextColor(HBApplication.context.resources.getColor(R.color.task_todo_color))
                            countDownButtons.add(holder.button)
                            // Shows the remaining time as m:ss and asks for a task refresh when it runs out
                            val timer = object : CountDownTimer(task.seconds * 1000L, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    val num = millisUntilFinished / 1000 % 60
                                    // Minutes come from whole 60000 ms blocks and seconds from the
                                    // remainder, zero-padded: 125000 ms gives 2 and 5, shown as
                                    // 2:05.
                                    holder.button.text = (millisUntilFinished / 60000).toString() + ":" + (if (num < 10) "0" else "") + num
                                }
                                override fun onFinish() {
                                    // The button text is not changed here; the timer only posts
                                    // RefreshTaskEvent to the default EventBus.
                                    EventBus.getDefault().post(RefreshTaskEvent())
                                }
                            }
                            timer.start()
                            // Keeping the timer in the tag lets the next bind of this holder, and
                            // cancelAnimation, find and cancel it.
                            holder.button.tag = timer
                        }

                    }
                    else -> {

                    }
                }

                holder.taskIcon.setImageResource(data[position].id.drawableId)
                // INVISIBLE hides the last row's divider while keeping its space, so that row's
                // height matches the others.
                if (position == data.size - 1) {
                    holder.bottomLine.visibility = View.INVISIBLE
                } else {
                    holder.bottomLine.visibility = View.VISIBLE
                }
                // A progressTotal of 0 hides both progress views; otherwise the bar's max is the
                // total and its progress is the done count.
                if (data[position].progressTotal == 0) {
                    holder.progressBar.visibility = View.GONE
                    holder.progressDesc.visibility = View.GONE
                } else {
                    holder.progressBar.visibility = View.VISIBLE
                    holder.progressDesc.visibility = View.VISIBLE
                    holder.progressBar.max = data[position].progressTotal
                    holder.progressBar.progress = data[position].progressDone
                    val spannableString = SpannableString("${data[position].progressDone}/${data[position].progressTotal}")
                    val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#FFFFB100"))
                    // Only the done count is coloured: for 3 done of 10 the text is 3/10 and the
                    // span covers index 0 to 1, the 3.
                    spannableString.setSpan(foregroundColorSpan, 0, data[position].progressDone.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    holder.progressDesc.text = spannableString
                }
            }
        }

    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    private var taskButtonAnimator: ValueAnimator? = null
    /**
     * One animator for the whole adapter scales from 1 to 1.1 and back every 800 ms without end;
     * its listener walks canGetButtons on each frame.
     */
    private fun startTaskButtonAnimation() {
        if (taskButtonAnimator != null) {
            return
        }
        taskButtonAnimator = ValueAnimator.ofFloat(1f, 1.1f)
        taskButtonAnimator?.repeatCount = ValueAnimator.INFINITE
        taskButtonAnimator?.repeatMode = ValueAnimator.REVERSE
        taskButtonAnimator?.duration = 800
        taskButtonAnimator?.addUpdateListener {
            for(button in canGetButtons) {
                button.scaleX = it.animatedValue as Float
                button.scaleY = it.animatedValue as Float
            }
        }
        taskButtonAnimator?.start()
    }

    /**
     * Afterwards taskButtonAnimator is null, so the next CAN_GET bind starts a fresh animator;
     * countDownButtons keeps its entries, and their timers are only cancelled.
     */
    fun cancelAnimation() {
        taskButtonAnimator?.cancel()
        taskButtonAnimator = null
        canGetButtons.clear()
        for(button in countDownButtons) {
            (button.tag as? CountDownTimer)?.cancel()
        }
    }
}
