/*
 * Shows withdrawal amount options as fixed-size cells, each a third of recyclerViewWidth wide.
 * onBindViewHolder sets the amount, the price line and the new-user badge from one WithdrawData.
 * It then picks colors: enable decides the first colors, and isSelected decides the final
 * background and text colors. A tap on an item reports its position to the listener registered
 * with setOnItemClickListener. The adapter only reads the list and never changes isSelected
 * itself.
 */
package com.ixvorix.waterduo.modules.withdraw

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinotec.cnframework.HBApplication
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.OnItemClickListener

class WithdrawAdapter(val data: MutableList<WithdrawData>, private val recyclerViewWidth: Int): RecyclerView.Adapter<WithdrawAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and taps made before then are ignored.
     */
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_withdraw, parent, false)

        // Integer division: a 1080 px wide list gives 360 px cells, and the height is 360 × 0.77 =
        // 277.2, truncated to 277 px.
        val cardViewWidth = (recyclerViewWidth / 3)
        // These params replace the size set in item_withdraw, so every cell uses the computed size
        // whatever the layout file says.
        view.layoutParams = ViewGroup.LayoutParams(
            cardViewWidth,
            (cardViewWidth * 0.77).toInt()
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Shadows the adapter's data list, so inside this method data means the single item.
        val data = this.data[position]
        holder.money.text = data.money

        // An empty coins string hides the price line, and GONE also gives up its space.
        if (data.coins.isEmpty()) {
            holder.coins.visibility = View.GONE
        } else {
            holder.coins.visibility = View.VISIBLE
            holder.coins.text = "售价:" + data.coins + "金币"
        }

        // These two colors are provisional, because both branches of the isSelected check below
        // overwrite them.
        holder.money.setTextColor(HBApplication.context.resources.getColor(if (data.enable) R.color.black else R.color.gray))
        holder.coins.setTextColor(HBApplication.context.resources.getColor(if (data.enable) R.color.black else R.color.gray))

        if (data.newerOnly) {
            holder.newerOnlyLabel.setBackgroundResource(R.drawable.withdraw_newer_only_selected)
            holder.newerOnlyLabel.visibility = View.VISIBLE
        } else {
            holder.newerOnlyLabel.visibility = View.GONE
        }

        // A selected item gets white text on the selected background, even when enable is false.
        if (data.isSelected) {
            holder.contentView.setBackgroundResource(R.drawable.bg_withdraw_item_selected)
            holder.coins.setTextColor(Color.WHITE)
            holder.money.setTextColor(Color.WHITE)
            holder.moneyDesc.setTextColor(Color.WHITE)
        } else {
            // An option that can't be cashed keeps its gray text.
            val textColor = if (data.enable) Color.parseColor("#666666") else HBApplication.context.resources.getColor(R.color.gray)
            holder.contentView.setBackgroundResource(R.drawable.bg_withdraw_item_unselected)
            holder.coins.setTextColor(textColor)
            holder.money.setTextColor(textColor)
            holder.moneyDesc.setTextColor(textColor)
        }

        // A new listener is set on every bind, and it captures the position passed to that bind.
        holder.contentView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // NO_POSITION is -1, so this check keeps an invalid index from reaching the
                // listener.
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClick(it, position)
                }
            }

        })
    }


    public fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Looks up the child views once per inflated item, so binds reuse them without searching
     * again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val contentView = itemView.findViewById<View>(R.id.contentView)
        val newerOnlyLabel = itemView.findViewById<TextView>(R.id.newerOnlyLabel)
        val coins = itemView.findViewById<TextView>(R.id.coins)
        val money = itemView.findViewById<TextView>(R.id.currentMoneyTextView)
        val moneyDesc = itemView.findViewById<TextView>(R.id.currentMoneyDesc)
    }
}
