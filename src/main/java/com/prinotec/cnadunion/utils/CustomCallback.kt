/*
 * Turns a Retrofit raw-body response into a callback: the body text is logged with the status and
 * parsed as JSON, and its "data" value goes to onResponseSucceed only when the HTTP status
 * succeeds, "code" equals REQUEST_SUCCESS_CODE (a missing code reads as -1) and "data" is present;
 * transport failures are only logged.
 */
package com.prinotec.cnadunion.utils

import android.util.Log
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class CustomCallback(val requestName: String): Callback<ResponseBody> {

    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        Log.d("CustomCallback", "$requestName error code: ${throwable.message}")
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // The body stream can be read once, so its text is kept here for both the log and the
        // parse.
        val json = response.body()?.string() ?: ""
        Log.d("CustomCallback", "$requestName response.code() : ${response.code()} \n response.message() : ${response.message()} \n response.body()?.string() : $json")
        if (response.isSuccessful && json.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(json)
                if (jsonObject.optInt("code", -1) == RequestManager.REQUEST_SUCCESS_CODE) {
                    jsonObject.opt("data")?.let {
                        onResponseSucceed(it)
                    }
                }
            } catch (e: Exception) {
                e.reportException()
            }
        }
    }

    abstract fun onResponseSucceed(data: Any)
}
