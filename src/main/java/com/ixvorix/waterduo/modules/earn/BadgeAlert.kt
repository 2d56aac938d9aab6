/*
 * Shows a dialog for one badge and, when its status is 1, lets the user claim it by tapping the
 * status label. A claim sets status to 2 on the BadgeData object passed in and stores 2 in HBMMKV
 * under the key for the badge's type. Because that object is the one held in the fragment's list,
 * the grid can show the claim as soon as the dialog is dismissed. The stored value carries the
 * claim into later list rebuilds.
 */
package com.ixvorix.waterduo.modules.earn

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.mmkv.HBMMKV
import com.ixvorix.waterduo.R

class BadgeAlert(context: Context, val data: BadgeData) : HBAlertDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_badge)
        findViewById<ImageView>(R.id.fishImageView).setImageResource(data.fishResource)
        findViewById<TextView>(R.id.badgeNameTextView).text = data.name
        // Status 0 does not reach this dialog because the fragment answers it with a toast; status
        // 2 only offers closing.
        when(data.status) {
            1 -> {
                findViewById<TextView>(R.id.statusTextView).text = "可领取"
                findViewById<TextView>(R.id.statusTextView).setTextColor(context.resources.getColor(R.color.text_color_333333))
                findViewById<TextView>(R.id.statusTextView).setOnClickListener {
                    // Updated in memory first, so the caller's list shows the claim without
                    // reading storage again.
                    data.status = 2
                    when(data.type){
                        BadgeDataType.FIRST_CUP -> {
                            // These key strings must equal the constants in BadgeFragment's
                            // companion, which reads them back on resume.
                            HBMMKV.putInt("MMKV_FIRST_CUP_BADGE_STATUS", 2)
                        }
                        BadgeDataType.FIRST_TIME_RECEIVED_TARGET -> {
                            HBMMKV.putInt("MMKV_FIRST_TIME_RECEIVED_TARGET_BADGE_STATUS", 2)
                        }
                    }
                    Toast.makeText(context, "恭喜领取成功啦~", Toast.LENGTH_SHORT).show()
                    findViewById<TextView>(R.id.statusTextView).text = "已领取"
                    findViewById<TextView>(R.id.statusTextView).setTextColor(context.resources.getColor(R.color.text_color_999999))
                    // After a claim, the label's listener is swapped so a second tap only closes
                    // the dialog instead of claiming again.
                    findViewById<TextView>(R.id.statusTextView).setOnClickListener {
                        dismiss()
                    }
                }
            }
            2 -> {
                findViewById<TextView>(R.id.statusTextView).text = "已领取"
                findViewById<TextView>(R.id.statusTextView).setTextColor(context.resources.getColor(R.color.text_color_999999))
                findViewById<TextView>(R.id.statusTextView).setOnClickListener {
                    dismiss()
                }
            }
        }
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }
    }
}
