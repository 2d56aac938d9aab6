/*
 * Builds and caches the single Retrofit instance, using an OkHttp client whose interceptors run in
 * order. The first adds the shared base parameters, a sign value, device fields, a timestamp in
 * seconds and the package name to each request, plus the Authorization header when the user is
 * logged in. The second cancels a call whose URL was let through less than 10 ms earlier. In debug
 * builds a third logs full bodies, pretty-printing JSON and splitting long text through print. The
 * base parameters and the channel id are fixed once, in the init block, when the object is first
 * used.
 */
package com.ixvorix.waterduo.request

import android.os.Build
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.prinotec.cnframework.HBApplication
import com.prinotec.nativeutils.HBNativeUtils
import com.leon.channel.helper.ChannelReaderUtil
import com.ixvorix.waterduo.BuildConfig
import com.ixvorix.waterduo.Constants
import com.ixvorix.waterduo.UserInfoManager
import com.prinotec.cnadunion.utils.DeviceIdUtil

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

object RequestManager {
    const val REQUEST_SUCCESS_CODE = 0
    const val REQUEST_SHOULD_LOGOUT = 1001
    private const val DEFAULT_TIMEOUT = 60L

    /**
     * Set on the first read of retrofit and never cleared, so the base URL and the debug choice
     * are fixed for the process and every later read returns this instance.
     */
    private var localRetrofit: Retrofit? = null

    val retrofit: Retrofit
        get() {
        localRetrofit?.let {
            return it
        }
        val builder = OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // A per-request copy of the base parameters. It supplies both the fields added
                // below and the input to the sign, so the sign is computed from these base values
                // only, never from the call's own fields such as task_id.
                val requestParameter = HashMap(requestBaseParameter)
                lateinit var newBuilder: Request.Builder
                if (request.method == "POST") {
                    if (request.body is MultipartBody) {
                        // POST的MULTIPART_FORM请求参数
                        val multipartBuilder = MultipartBody.Builder()
                        multipartBuilder.setType(MultipartBody.FORM)
                        // Only the first part of the original multipart body is carried over; the
                        // sign, device fields, timestamp and base parameters follow it.
                        multipartBuilder.addPart((request.body as MultipartBody).part(0))
                        val sign = HBNativeUtils.getEncodeRequestString(requestParameter, HBApplication.context)
                        multipartBuilder.addFormDataPart("sign", sign)
                        val imei = DeviceIdUtil.getIMEI(HBApplication.context)
                        multipartBuilder.addFormDataPart("imei", imei)
                        // Seconds: 1234567 ms gives 1234.
                        multipartBuilder.addFormDataPart("timestamp", "${System.currentTimeMillis() / 1000}")
                        multipartBuilder.addFormDataPart("imei_device_id", DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                        multipartBuilder.addFormDataPart("package_name", "com.ixvorix.waterduo")
                        for ((k, v) in requestParameter) {
                            multipartBuilder.addFormDataPart(k, v)
                        }

                        newBuilder = request.newBuilder()
                                .post(multipartBuilder.build())
                    } else {
                        // POST的FORM请求参数
                        val formBodyBuilder = FormBody.Builder()
                        // Any other POST body, such as the empty one Retrofit sends for a
                        // parameterless @POST, is not copied, so the new form holds only the base
                        // parameters and the added fields.
                        if (request.body is FormBody) {
                            val body = request.body as FormBody
                            val size = body.size
                            for (i in 0 until size) {
                                // Names and values are copied already encoded, so they are not
                                // encoded twice; addEncoded below likewise inserts base values and
                                // the sign unchanged.
                                formBodyBuilder.addEncoded(body.encodedName(i), body.encodedValue(i))
                            }
                        }
                        for ((k, v) in requestParameter) {
                            formBodyBuilder.addEncoded(k, v)
                        }
                        val sign = HBNativeUtils.getEncodeRequestString(requestParameter, HBApplication.context)
                        formBodyBuilder.addEncoded("sign", sign)
                        val imei = DeviceIdUtil.getIMEI(HBApplication.context)
                        formBodyBuilder.addEncoded("imei", imei)
                        formBodyBuilder.addEncoded("timestamp", "${System.currentTimeMillis() / 1000}")
                        formBodyBuilder.addEncoded("imei_device_id", DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                        formBodyBuilder.addEncoded("package_name", "com.ixvorix.waterduo")

                        newBuilder = request.newBuilder()
                                .post(formBodyBuilder.build())
                    }
                } else {
                    // Every non-POST method keeps its body and gets all fields as query
                    // parameters, which addQueryParameter percent-encodes.
                    val urlBuilder = request.url.newBuilder()
                    for ((k, v) in requestParameter) {
                        urlBuilder.addQueryParameter(k, v)
                    }
                    urlBuilder.addQueryParameter("sign", HBNativeUtils.getEncodeRequestString(requestParameter, HBApplication.context))
                    urlBuilder.addQueryParameter("imei", DeviceIdUtil.getIMEI(HBApplication.context))
                    urlBuilder.addQueryParameter("timestamp", "${System.currentTimeMillis() / 1000}")
                    urlBuilder.addQueryParameter("imei_device_id", DeviceIdUtil.createImeiDeviceId(HBApplication.context))
                    urlBuilder.addQueryParameter("package_name", "com.ixvorix.waterduo")

                    newBuilder = request.newBuilder()
                            .url(urlBuilder.build())
                }
                // addHeader changes newBuilder in place, so the header reaches the request built
                // at proceed; logged-out requests go without Authorization.
                if (UserInfoManager.isLogin()) {
                    newBuilder
                            .addHeader("Authorization", UserInfoManager.authorization)
                            .build()
                }
                return chain.proceed(newBuilder.build())
            }
        })

        // 相同URL在10毫秒内重复请求时取消该请求
        builder.addInterceptor(object : Interceptor {
            // Keyed by the full URL after signing. For GET the key includes the query string with
            // the per-second timestamp. For POST the key is only the path, because the body is not
            // part of the URL. Calls run on several dispatcher threads, hence a concurrent map.
            val requestTimes: MutableMap<String, Long> = ConcurrentHashMap()

            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val currentTime = System.currentTimeMillis()
                // Entries older than 10 ms can cancel nothing, so they are dropped.
                requestTimes.values.removeAll { currentTime - it >= 10 }
                // With no entry, the default 0 makes the gap huge, so a first request passes.
                // Example: a URL stored at 1000 ms and seen again at 1005 ms gives 5 < 10, and the
                // call is cancelled. If it is seen instead at 1010 ms, its entry was dropped above
                // since 10 >= 10, so the request passes and is stored.
                val lastRequestTime = requestTimes.getOrElse(request.url.toString(), { 0 })
                if (currentTime - lastRequestTime < 10) {
                    chain.call().cancel()
                } else {
                    // Only requests that pass are recorded, so a run of cancelled repeats never
                    // extends the 10 ms window.
                    requestTimes[request.url.toString()] = currentTime
                }
                return chain.proceed(request)
            }
        })

        if (BuildConfig.DEBUG) {
            val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    // Messages starting with { or [ are tried as JSON and pretty-printed; if
                    // parsing throws, the message falls through to plain print.
                    if (message.startsWith("{") or message.startsWith("[")) {
                        try {
                            val element = JsonParser.parseString(message)
                            val report = GsonBuilder().setPrettyPrinting().create().toJson(element)
                            RequestManager.print(" \n$report")
                            return
                        } catch (e: Exception) {
                        }
                    }
                    RequestManager.print(message)
                }
            })
            logging.level = HttpLoggingInterceptor.Level.BODY
            logging.redactHeader("Authorization")
            builder.addInterceptor(logging)
            // When the system property waterduo.app_server is set, it overrides the default base
            // URL in debug and release builds alike.
            return Retrofit.Builder()
                    .baseUrl(System.getProperty("waterduo.app_server") ?: "https://walk-dev.service.example")
                    .client(builder.build())
                    .build()
                    .apply {
                        localRetrofit = this
                    }
        } else {
            return Retrofit.Builder()
                    .baseUrl(System.getProperty("waterduo.app_server") ?: "https://walk-prod.service.example")
                    .client(builder.build())
                    .build()
                    .apply {
                        localRetrofit = this
                    }
        }
    }

    /**
     * Returns the channel read in init, or "004" when none is found.
     */
    fun getChannelId(): String {
        return channelId
    }

    // 按2000字符分段打印日志
    internal fun print(message: String) {
        // Example: a 4500-character message is logged as 2000, 2000 and 500 characters, all under
        // the HttpLogging tag.
        var rest = message
        while (rest.length > 2000) {
            Log.d("HttpLogging", rest.substring(0, 2000))
            rest = rest.substring(2000)
        }
        Log.d("HttpLogging", rest)
    }

    private val channelId: String

    private val requestBaseParameter: Map<String, String>

    /**
     * Runs on first use of RequestManager, which needs HBApplication.context ready by then;
     * channel, SDK level and device id are read once and reused by every request.
     */
    init {
        val channel = ChannelReaderUtil.getChannel(HBApplication.context)
        channelId = channel ?: "004"
        requestBaseParameter = mapOf(
                "os" to Build.VERSION.SDK_INT.toString(),
                "version" to "2.3.0",
                "app_id" to Constants.appId,
                "channel_id" to channelId,
                "device_id" to DeviceIdUtil.createDeviceId(HBApplication.context)
        )
    }
}
