/*
 * Drives WeChat login, account binding and invitation sharing through the WeChat open SDK. Login
 * and bind both register the app and send an auth request that differs only in its state tag.
 * Sharing runs in two asynchronous steps. First the server's share info is fetched through
 * TaskRequestHelper. Then the thumbnail image is loaded with Glide and compressed to JPEG, and
 * only then is the web-page message sent to a chat or the timeline. When WeChat is not installed,
 * each public entry point shows a message instead.
 */
package com.ixvorix.waterduo.common

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.reportException
import com.ixvorix.waterduo.Constants
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.common.view.SimpleAlert
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.ResultData
import com.ixvorix.waterduo.request.TaskRequestHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject
import java.io.ByteArrayOutputStream

object WXManager {
    /**
     * Auth scope requesting the user's profile, used by both login and bind.
     */
    private const val WX_REQUEST_SCOPE_USERINFO = "snsapi_userinfo"

    /**
     * Echoed back in the auth response so the receiver can tell login from bind.
     */
    const val WX_REQUEST_STATE_LOGIN = "wx_login"
    const val WX_REQUEST_STATE_BIND = "wx_bind"

    /**
     * Values for inviteFriend's shareType, mapped to the chat or timeline scene in share.
     */
    const val WX_SHARE_TYPE_SESSION = 100
    const val WX_SHARE_TYPE_TIMELINE = 101

    /**
     * There is no backing field: every access calls createWXAPI again, and nothing is cached here.
     */
    val wxApi: IWXAPI
        get() = WXAPIFactory.createWXAPI(
            HBApplication.context,
            Constants.wxAppId
        )

    fun tryToLogin(context: Context) {
        wxApi.registerApp(Constants.wxAppId)
        if (wxApi.isWXAppInstalled()) {
            val req = SendAuth.Req()
            req.scope = WX_REQUEST_SCOPE_USERINFO
            req.state = WX_REQUEST_STATE_LOGIN
            wxApi.sendReq(req)
        } else {
            Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_LONG).show()
        }
    }

    fun tryToBind(context: Context) {
        wxApi.registerApp(Constants.wxAppId)
        if (wxApi.isWXAppInstalled()) {
            val req = SendAuth.Req()
            req.scope = WX_REQUEST_SCOPE_USERINFO
            req.state = WX_REQUEST_STATE_BIND
            wxApi.sendReq(req)
        } else {
            Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_LONG).show()
        }
    }

    fun inviteFriend(context: Context, shareType: Int) {
        if (wxApi.isWXAppInstalled) {
            TaskRequestHelper.getWXShareInfo(object : BaseCallback() {
                override fun onResponseSucceed(resultData: ResultData) {
                    // Throws ClassCastException if data is not a JSONObject; missing keys become
                    // empty strings through optString.
                    val jsonObject = resultData.data as JSONObject
                    val url = jsonObject.optString("url")
                    val title = jsonObject.optString("title")
                    val description = jsonObject.optString("description")
                    val imgUrl = jsonObject.optString("img_url")
                    share(context, shareType, url, title, description, imgUrl)
                }
            })
        } else {
            // Fallback without WeChat: the invitation code is shown in a dialog, and a null
            // userInfo puts the text null into the message.
            SimpleAlert(context,"好友下载“"+context.getString(R.string.app_name)+"”并输入您的邀请码："+UserInfoManager.userInfo?.invitationCode+"，您即可获得金币。", "确定").show()
        }
    }

    private fun share(
        context: Context,
        shareType: Int,
        url: String,
        title: String,
        description: String,
        imgUrl: String
    ) {
        // 初始化一个WXWebpageObject
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg: WXMediaMessage = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        // The share request is sent only from onResourceReady, so nothing is shared unless the
        // thumbnail loads.
        Glide.with(context).asBitmap().load(imgUrl).into(object : SimpleTarget<Bitmap?>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                msg.thumbData = bitmapToByteArray(resource)
                // 构造一个分享的Req。
                val req = SendMessageToWX.Req()
                // Unique per send, for example 100webpage followed by the current milliseconds.
                req.transaction = shareType.toString() + "webpage" + System.currentTimeMillis()
                req.message = msg
                // Any other shareType leaves the scene at the request's default.
                when (shareType) {
                    WX_SHARE_TYPE_SESSION -> req.scene = SendMessageToWX.Req.WXSceneSession
                    WX_SHARE_TYPE_TIMELINE -> req.scene = SendMessageToWX.Req.WXSceneTimeline
                }
                wxApi.sendReq(req)
            }
        })
    }

    /**
     * Returns full-quality JPEG bytes, or an empty array if compression throws; the stream is
     * closed either way.
     */
    private fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        var jpegBytes: ByteArray = ByteArray(0)
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
            jpegBytes = output.toByteArray()
        } catch (e: Exception) {
            e.reportException()
        } finally {
            output.close()
        }
        return jpegBytes
    }
}
