/*
 * Collects free-text feedback and submits it through the UserRequest service created from
 * RequestManager's Retrofit instance. The confirm button checks the text and then enqueues the
 * call. BaseCallback hands back either a decoded ResultData or a failure. Only a result with code
 * 0 closes the screen; every other outcome shows an error toast and keeps the typed text so the
 * user can retry.
 */
package com.ixvorix.waterduo.modules.me

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.ixvorix.waterduo.BaseActivity
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.RequestManager
import com.ixvorix.waterduo.request.ResultData
import com.ixvorix.waterduo.request.UserRequest

class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "用户反馈"
        findViewById<TextView>(R.id.confirmButton).setOnClickListener {
            // The field is read when the button is clicked, so the latest typed text is what gets
            // sent.
            val editText = findViewById<EditText>(R.id.feedbackEditText)
            val feedback = editText.text.toString()
            // Only a truly empty string is rejected; text made only of spaces passes and is
            // submitted.
            if (TextUtils.isEmpty(feedback)) {
                Toast.makeText(this, "反馈内容不能为空哦~", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val request = RequestManager.retrofit.create(UserRequest::class.java)
            request.feedback(feedback).enqueue(object : BaseCallback() {
                override fun onResponseSucceed(resultData: ResultData) {
                    // A call can succeed at the transport level yet carry a non-zero business
                    // code. That case gets the same error toast as a network failure.
                    if (resultData.code == 0) {
                        Toast.makeText(this@FeedbackActivity, "提交成功，感谢您的宝贵建议~", Toast.LENGTH_LONG)
                            .show()
                        finish()
                    } else {
                        Toast.makeText(
                            this@FeedbackActivity,
                            getString(R.string.request_error),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onResponseFailed() {
                    Toast.makeText(
                        this@FeedbackActivity,
                        getString(R.string.request_error),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            })
        }
    }
}
