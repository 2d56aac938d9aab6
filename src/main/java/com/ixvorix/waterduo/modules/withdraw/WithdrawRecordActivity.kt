/*
 * Shows the user's withdrawal history. onCreate sets up the toolbar and attaches a
 * WithdrawRecordAdapter to the still-empty withdrawData list. It then requests the history through
 * the Retrofit WithdrawRequest service. On success each JSON entry becomes a display-ready
 * WithdrawRecordData in that same list. The code then switches between the list and the
 * empty-state views and refreshes the adapter. Only the success path is handled in this class.
 */
package com.ixvorix.waterduo.modules.withdraw

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvorix.waterduo.BaseActivity
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.RequestManager
import com.ixvorix.waterduo.request.ResultData
import com.ixvorix.waterduo.request.WithdrawRequest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray

class WithdrawRecordActivity: BaseActivity() {

    /**
     * The adapter holds this same list instance, so it must be changed in place for new rows to
     * show.
     */
    private val withdrawData = mutableListOf<WithdrawRecordData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)

        findViewById<FrameLayout>(R.id.toolbar).setBackgroundColor(Color.WHITE)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                finish()
            }

        })
        findViewById<TextView>(R.id.toolbarTitle).text = "提现记录"
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = WithdrawRecordAdapter(withdrawData)

        val request = RequestManager.retrofit.create(WithdrawRequest::class.java)
        // enqueue returns at once, and the list is filled only later, when the callback runs.
        request.getWithdrawHistory().enqueue(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // The cast requires the payload to be a JSONArray, and any other type throws
                // ClassCastException.
                var data = resultData.data as JSONArray

                for (index in 0 until data.length()) {
                    // created_at is read as Unix seconds in string form, and the toLong call below
                    // throws on a missing or non-numeric value.
                    val time = data.getJSONObject(index).optString("created_at")
                    val money = data.getJSONObject(index).optString("payment")
                    // optInt returns 0 for a missing key, so an entry without status is shown as
                    // 0, a success.
                    val state = data.getJSONObject(index).optInt("status")
                    // Maps 0 to success, 1 to failure and 2 to under review; any other code shows
                    // as unknown.
                    val status = when (state) {
                        0 -> {
                            "提现成功"
                        }
                        1 -> {
                            "提现失败"
                        }
                        2 -> {
                            "审核中"
                        }
                        else -> {
                            "未知"
                        }
                    }
                    // Every row gets the same title, and a payment of "10" is shown as "+10". The
                    // seconds are multiplied by 1000 because Date takes milliseconds, and they are
                    // formatted in the device's default zone and locale.
                    withdrawData.add(
                        WithdrawRecordData(
                            title = "微信提现",
                            date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time.toLong() * 1000)),
                            money = "+" + money,
                            operation = status)
                    )
                }

                // With no records the list is hidden and the placeholder image and text are shown
                // instead. After either case a full notifyDataSetChanged redraws the appended
                // rows.
                if (withdrawData.size > 0) {
                    findViewById<ImageView>(R.id.noRecordImageView).visibility = View.GONE
                    findViewById<TextView>(R.id.noRecordTextView).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.noRecordImageView).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.noRecordTextView).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                }

                (findViewById<RecyclerView>(R.id.recyclerView).adapter as WithdrawRecordAdapter).notifyDataSetChanged()
            }
        })
    }
}
