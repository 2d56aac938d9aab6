/*
 * Handles the WeChat SDK's callbacks for login, account binding and sharing. Each incoming intent,
 * whether at creation or when the instance is reused, goes to the SDK's handleIntent, which calls
 * back onResp. onResp branches on the response type and on the state tag sent with the auth
 * request. Login and bind codes are sent to the server through LoginRequest. A conflicting bind
 * leads to a confirmation dialog and a force-bind request. The activity finishes right after
 * onResp, except on the successful bind path, where the server answer or the dialog choice
 * finishes it.
 */
package com.ixvorix.waterduo.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.Toast
import com.ixvorix.waterduo.BaseActivity
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.common.DebugLog
import com.ixvorix.waterduo.common.LoginEvent
import com.ixvorix.waterduo.common.WXManager
import com.ixvorix.waterduo.common.WXShareSuccessEvent
import com.ixvorix.waterduo.common.view.SimpleAlert
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.LoginRequest
import com.ixvorix.waterduo.request.RequestManager
import com.ixvorix.waterduo.request.ResultData
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 微信登录、分享回调Activity
 *
 * 为了方便回调，微信登陆和分享都在这里处理
 *
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    /**
     * One Retrofit service instance is shared by the login, bind and force-bind calls.
     */
    private val request = RequestManager.retrofit.create(LoginRequest::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent parses the SDK payload and calls onReq or onResp on this activity.
        WXManager.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This is needed when the existing instance is reused. Without it, a second callback
        // delivered here would never reach onResp.
        WXManager.wxApi.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        // Only ERR_OK counts as success. A null resp falls to the else branch, matches neither
        // type check, and simply finishes.
        if(resp!=null && resp.errCode==BaseResp.ErrCode.ERR_OK) {
            if (resp is SendAuth.Resp) {
                //登录或绑定
                DebugLog.d("WXEntryActivity", "resp.code:${resp.code}, resp.state:${resp.state}, resp.url:${resp.url}")
                // state echoes the tag given when the auth request was sent, which tells login
                // apart from binding. Any other state does nothing before finish().
                when(resp.state) {
                    WXManager.WX_REQUEST_STATE_LOGIN -> {
                        requestLogin(resp.code)
                    }
                    WXManager.WX_REQUEST_STATE_BIND -> {
                        requestBind(resp.code)
                        // Returning skips finish() below and keeps the activity alive to host the
                        // bind dialog. requestBind's callbacks or the dialog buttons finish it
                        // instead.
                        return
                    }
                }
            } else if (resp is SendMessageToWX.Resp) {
                //分享
                val prefix = WXManager.WX_SHARE_TYPE_TIMELINE.toString()
                // Only transactions beginning with the timeline share type's string get the toast
                // and the event. Other shares finish silently.
                if (resp.transaction.startsWith(prefix)) {
                    Toast.makeText(this, "分享成功~", Toast.LENGTH_LONG).show()
                    EventBus.getDefault().post(WXShareSuccessEvent())
                }

            }
        } else {
            if(resp is SendAuth.Resp) {
                when(resp.state) {
                    WXManager.WX_REQUEST_STATE_LOGIN -> {
                        Toast.makeText(this, "微信登录失败", Toast.LENGTH_LONG).show()
                    }
                    WXManager.WX_REQUEST_STATE_BIND -> {
                        Toast.makeText(this, "微信绑定失败", Toast.LENGTH_LONG).show()
                    }
                }
            } else if(resp is SendMessageToWX.Resp) {
                val prefix = WXManager.WX_SHARE_TYPE_TIMELINE.toString()
                if (resp.transaction.startsWith(prefix)) {
                    Toast.makeText(this, "分享失败~", Toast.LENGTH_LONG).show()
                }
            }
        }
        // Every path except a successful bind reaches this line. The login path finishes here
        // while its request is still pending.
        finish()
    }

    /**
     * Requests coming from WeChat to the app are ignored.
     */
    override fun onReq(baseReq: BaseReq?) {

    }

    private fun requestLogin(wxCode: String) {

        request.weixinLogin(wxCode).enqueue(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // This assumes the response data is a JSONObject. Login succeeds only when the
                // server's success code and a non-empty token are both present.
                val data = resultData.data as JSONObject
                val token = data.optString("token")
                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE && token.isNotEmpty()) {
                    //登录成功
                    UserInfoManager.token = token
                    // The token is stored before the event is posted, so subscribers reading
                    // UserInfoManager.token already see the new value.
                    EventBus.getDefault().post(LoginEvent())
                    UserInfoManager.updateUserInfo()
                    Toast.makeText(this@WXEntryActivity, "微信登录成功~", Toast.LENGTH_LONG).show()

                } else {
                    //登录失败
                    Toast.makeText(this@WXEntryActivity, "微信登录失败", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponseFailed() {
                Toast.makeText(this@WXEntryActivity, "微信登录失败", Toast.LENGTH_LONG).show()
            }

        })
    }

    private fun requestBind(wxCode: String) {

        request.weixinBind(wxCode).enqueue(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                when (resultData.code) {
                    RequestManager.REQUEST_SUCCESS_CODE -> {
                        Toast.makeText(this@WXEntryActivity, "微信绑定成功~", Toast.LENGTH_LONG).show()
                        UserInfoManager.updateUserInfo()
                        finish()
                    }
                    // The data of this response must carry weixin_id, which is reused for the
                    // force bind if the user confirms.
                    8090 -> {
                        //微信已经被绑定
                        val data = resultData.data as JSONObject

                        val alert = SimpleAlert(this@WXEntryActivity, "该微信号已被其他账号绑定，继续绑定将会丢失其他账户数据", "继续绑定", "取消")
                        // Confirm starts the force bind and finishes at once without waiting for
                        // its result. Cancel only finishes.
                        alert.confirmListener = {
                            forceBind(data.optString("weixin_id"))
                            this@WXEntryActivity.finish()
                        }
                        alert.cancelListener = {
                            this@WXEntryActivity.finish()
                        }
                        this@WXEntryActivity.showDialog(alert)

                    }
                    else -> {
                        Toast.makeText(this@WXEntryActivity, "微信绑定失败", Toast.LENGTH_LONG).show()
                        finish()
                    }
                }

            }

            override fun onResponseFailed() {
                Toast.makeText(this@WXEntryActivity, "微信绑定失败", Toast.LENGTH_LONG).show()
                finish()
            }

        })
    }

    /**
     * 强制绑定
     */
    internal fun forceBind(wxId: String?) {
        // A null id skips the request with no feedback to the user.
        if (wxId == null) {
            return
        }
        request.forceBindWeixin(wxId).enqueue(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // The result is reported only by toast. The activity was already finished by the
                // dialog listener.
                if (resultData.code == RequestManager.REQUEST_SUCCESS_CODE) {
                    Toast.makeText(this@WXEntryActivity, "绑定成功", Toast.LENGTH_LONG).show()
                    UserInfoManager.updateUserInfo()

                } else {
                    Toast.makeText(this@WXEntryActivity, "绑定失败", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponseFailed() {
                Toast.makeText(this@WXEntryActivity, "绑定失败", Toast.LENGTH_LONG).show()
            }

        })
    }


    /**
     * Any touch closes the activity, and the event is still passed on to the default handling.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        finish()
        return super.dispatchTouchEvent(ev)
    }
}
