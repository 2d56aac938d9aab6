/*
 * Submits an invite code as a task, sending TaskId.INPUT_INVITE_CODE and TaskType.LIFE_CYCLE
 * values together with the entered text. Both click handlers take a View parameter, which is the
 * form a layout's onClick attribute requires. On success, it posts a RefreshTaskEvent on the
 * default EventBus, hides the keyboard and finishes. If the server rejects the code, its own
 * message appears in a SimpleAlert. A failed request shows the generic error string in the same
 * kind of alert.
 */
package com.ixvorix.waterduo.modules.me

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.ixvorix.waterduo.BaseActivity
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.RefreshTaskEvent
import com.ixvorix.waterduo.common.view.SimpleAlert
import com.ixvorix.waterduo.modules.earn.TaskId
import com.ixvorix.waterduo.modules.earn.TaskType
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.RequestManager
import com.ixvorix.waterduo.request.ResultData
import com.ixvorix.waterduo.request.UserRequest

import org.greenrobot.eventbus.EventBus

class InviteCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.toolbarTitle).text = "填写邀请码"
    }

    /**
     * The view argument is not used. The field is read on each click, and an empty code stops
     * before any request is made.
     */
    fun onCommitNowButtonClicked(view: View) {
        val editText = findViewById<EditText>(R.id.inviteCodeEditText)
        val inviteCode = editText.text.toString()
        if (TextUtils.isEmpty(inviteCode)) {
            Toast.makeText(this, "邀请码不能为空哦~", Toast.LENGTH_LONG).show()
            return
        }
        val request = RequestManager.retrofit.create(UserRequest::class.java)
        request.sendInviteCode(TaskId.INPUT_INVITE_CODE.value, TaskType.LIFE_CYCLE.value, inviteCode)
            .enqueue(object : BaseCallback() {
                override fun onResponseSucceed(resultData: ResultData) {
                    // A non-zero code shows resultData.msg, so the user sees the server's reason
                    // while the screen stays open for another try.
                    if (resultData.code != 0) {
                        SimpleAlert(
                            this@InviteCodeActivity, resultData.msg, "确定"
                        ).show()
                    } else {
                        Toast.makeText(this@InviteCodeActivity, "验证成功！", Toast.LENGTH_LONG).show()
                        // The event is posted before finish so that any registered subscriber can
                        // refresh its task list once the code is accepted.
                        EventBus.getDefault().post(RefreshTaskEvent())
                        // hide input method edittext
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // When nothing has focus, currentFocus is null and a null token is passed.
                        // The keyboard is hidden before finish so it does not stay up after this
                        // screen closes.
                        imm.hideSoftInputFromWindow(
                            currentFocus?.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                        finish()
                    }
                }

                override fun onResponseFailed() {
                    SimpleAlert(
                        this@InviteCodeActivity,
                        getString(R.string.request_error),
                        "确定"
                    ).show()
                }
            })
    }

    /**
     * Clears the field's editable text in place; the field's focus is left as it is.
     */
    fun onClearButtonClicked(view: View) {
        val editText = findViewById<EditText>(R.id.inviteCodeEditText)
        editText.text.clear()
    }
}
