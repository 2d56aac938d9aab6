/*
 * Builds and caches the single Retrofit used for ad reporting. Its OkHttp client has a 60 second
 * connect timeout and an interceptor that puts app id, device ids, IMEI, channel, version and SDK
 * level ahead of each request's own parameters, in the form body for POST and in the query
 * otherwise. The base URL comes from the "waterduo.ad_server" system property, else from the debug
 * flag.
 */
package com.prinotec.cnadunion.utils

import android.os.Build
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnframework.HBApplication
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit

object RequestManager {

    /**
     * Value of the JSON "code" field that CustomCallback treats as success.
     */
    const val REQUEST_SUCCESS_CODE = 0
    const val DEFAULT_TIMEOUT = 60L

    //线上baseUrl
    private const val API_BASE_URL = "https://ads-prod.example/api/"
    //测试baseUrl
    private const val API_BASE_URL_DEBUG = "https://ads-dev.example/api/"

    /**
     * Computed when this object is first used, so HBApplication.context must already be set by
     * HBApplication.attachBaseContext.
     */
    var deviceId: String = DeviceIdUtil.createDeviceId(HBApplication.context)

    private var localRetrofit: Retrofit? = null

    /**
     * The first call builds and stores the instance and later calls return it, so changes to the
     * debug flag or the system property after that have no effect.
     */
    fun getRetrofit(): Retrofit {
        localRetrofit?.let {
            return@getRetrofit it
        }

        val client = OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

        // 为每个请求附加公共参数
        client.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // POST bodies are rebuilt as a new form body with the common fields first, then
                // the original encoded names and values, which are copied only when the original
                // body is a FormBody.
                val builder = if (request.method == "POST") {
                    val requestBodyBuilder : FormBody.Builder = FormBody.Builder()
                        .addEncoded("app_id", HBAdConfigManager.appId)
                        .addEncoded("device_id", deviceId)
                        .addEncoded("imei", DeviceIdUtil.getIMEI(HBApplication.context))
                        .addEncoded("imei_device_id", DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                        .addEncoded("channel_id", HBAdConfigManager.channelId)
                        .addEncoded("version", HBAdConfigManager.versionName)
                        .addEncoded("os", Build.VERSION.SDK_INT.toString())
                    if (request.body is FormBody) {
                        val originalBody = request.body as FormBody
                        for (i in 0 until originalBody.size) {
                            requestBodyBuilder.addEncoded(originalBody.encodedName(i), originalBody.encodedValue(i))
                        }
                    }
                    request.newBuilder().post(requestBodyBuilder.build())
                } else {
                    // The original query is taken off first and added back after the common fields.
                    val httpBuilder = request.url.newBuilder().query(null)
                        .addQueryParameter("app_id", HBAdConfigManager.appId)
                        .addQueryParameter("device_id", deviceId)
                        .addQueryParameter("imei", DeviceIdUtil.getIMEI(HBApplication.context))
                        .addQueryParameter("imei_device_id", DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                        .addQueryParameter("channel_id", HBAdConfigManager.channelId)
                        .addQueryParameter("version", HBAdConfigManager.versionName)
                        .addQueryParameter("os", Build.VERSION.SDK_INT.toString())
                    // Each distinct original name is added back once, with its first value, after
                    // the common parameters.
                    for (name in request.url.queryParameterNames) {
                        httpBuilder.addQueryParameter(name, request.url.queryParameter(name))
                    }
                    request.newBuilder().url(httpBuilder.build())
                }
                return chain.proceed(builder.build())
            }
        })

        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("waterduo.ad_server") ?: if (HBAdConfigManager.debug) API_BASE_URL_DEBUG else API_BASE_URL)
            .client(client.build())
            .build()
        localRetrofit = retrofit
        return retrofit
    }

}
