package com.ixvorix.waterduo.request

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.ixvorix.waterduo.BuildConfig
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 这是一个定制的"回调"
 * 在这个类中统一处理返回的结果
 */
abstract class BaseCallback : Callback<ResponseBody> {

    /**
     * 响应成功
     */
    @Throws(JSONException::class)
    abstract fun onResponseSucceed(resultData: ResultData)

    /**
     * 响应失败
     */
    open fun onResponseFailed() {}

    /**
     * 收到响应
     *
     * @param response response
     */
    final override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        // string() reads and closes the body, so it is read only here. A non-2xx status or an
        // empty body goes straight to onResponseFailed.
        val result = response.body()?.string()
        if (!response.isSuccessful || result.isNullOrEmpty()) {
            onResponseFailed()
            return
        }
        try {
            // 使用JSON解析返回的数据
            val resultJson = JSONObject(result)
            // 服务器返回的业务编号
            val serverCode = resultJson.optInt("code", -1)
            // 服务器返回的提示语
            val msg = resultJson.optString("msg", "出错了（＞﹏＜）")
            // 服务器返回的数据: a JSON null reads as "" like a missing key, not as the text "null"
            val dataStr = if (resultJson.isNull("data")) "" else resultJson.optString("data")
            // This runs before any callback. An exception thrown while pretty-printing is caught
            // below and reported as a failure.
            if (BuildConfig.DEBUG) {
                print(
                    " \n" + GsonBuilder().setPrettyPrinting().create()
                        .toJson(JsonParser.parseString(dataStr))
                )
            }
            // A missing or null "data" gives an empty string, and subclasses then get an empty
            // JSONObject, never null.
            if (dataStr.isNullOrEmpty()) {
                // 空数据
                val data = JSONObject()
                this.onResponseSucceed(ResultData(serverCode, msg, data))
            } else {
                // 真正的数据
                val data: Any =
                    if (dataStr.startsWith("{")) JSONObject(dataStr) else JSONArray(dataStr)
                // Data starting with "{" becomes a JSONObject; anything else is parsed as a
                // JSONArray, and a scalar throws and ends as a failure. The server code is not
                // checked, so handlers must check it.
                this.onResponseSucceed(ResultData(serverCode, msg, data))
            }
        } catch (e: Exception) {
            // This also catches exceptions thrown inside onResponseSucceed, so a failing handler
            // triggers onResponseFailed too.
            this.onResponseFailed()
        }
    }

    /**
     * 请求失败
     *
     * @param throwable throwable
     */
    final override fun onFailure(call: Call<ResponseBody?>, throwable: Throwable) {
        // Network errors and cancellations reach the same hook, and no cause is passed on.
        this.onResponseFailed()
    }

    /**
     * 日志单条长度有限，按 2000 字符分段输出
     */
    private fun print(msg: String) {
        var msg = msg
        // For example, a 4500-character message is logged as 2000, 2000 and 500 characters.
        while (msg.length > 2000) {
            val item = msg.substring(0, 2000)
            Log.d("HttpLogging", item)
            msg = msg.substring(2000)
        }
        Log.d("HttpLogging", msg)
    }
}
