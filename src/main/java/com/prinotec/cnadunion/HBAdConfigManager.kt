/*
 * Holds the app's ad configuration as process-wide state and hands out the active ad entries for a
 * placement. init must run first: it loads the saved config (the downloaded file, or the bundled
 * asset when no download exists), and only in the main process it starts a worker thread and
 * fetches the remote config, fetching again each time the count of started activities rises from
 * zero. Both load paths read the same JSON keys into adEnable, ltvDay and the placement and vendor
 * maps, then set up each vendor helper that has an appId and is not yet initialised. A remote
 * response is also written to disk on the worker thread so the next launch starts from it, and
 * listeners get onAdEnabled when ads switch from off to on.
 */
package com.prinotec.cnadunion

import android.app.ActivityManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.prinotec.cnadunion.advendor.oneway.HBOneWayAdHelper
import com.prinotec.cnadunion.advendor.qq.HBQQAdHelper
import com.prinotec.cnadunion.advendor.tt.HBTTAdHelper
import com.prinotec.cnadunion.utils.CustomCallback
import com.prinotec.cnadunion.utils.RequestManager
import com.prinotec.cnadunion.utils.reportException

import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

object HBAdConfigManager {
    const val TAG = "HBAdConfigManager"
    const val CONFIG_NAME = "ad_config.json"
    const val CONFIG_DOWNLOAD_DIRECTORY = "/goldenads"
    /**
     * Set only in the main process by init; the remote response is saved to disk through it, so
     * file writes stay off the callback thread.
     */
    private var workHandler: Handler? = null
    internal var versionName: String = ""
    internal var channelId: String = ""
    internal var appId: String = ""
    /**
     * Keeps at most one config request in flight; cleared in both onFailure and onResponse so a
     * later foreground event can fetch again.
     */
    private var isRequestingAdConfig = false
    internal var debug = false
    /**
     * True only when the config's "enable" key equals 1; while false, getAdPlacementAdInfos
     * returns nothing.
     */
    var adEnable: Boolean = false
    var ltvDay: Int = 0
    /**
     * Replaced wholesale on each successful parse, never merged; keeps its previous contents when
     * a config disables ads or has an empty placement map.
     */
    private var adPlacementMap: HashMap<String, AdPlacementInfo> = HashMap()
    private var adVendorMap: HashMap<String, AdVendorInfo> = HashMap()
    val adStatusListeners = mutableListOf<AdStatusListener>()

    /**
     * Returns only the entries with status 0, and only when ads are enabled, the placement is
     * known and its type matches the requested one. The returned objects are the same ones held in
     * the map, stamped with the placement's id and type, so a placement with entries of status 0,
     * 1, 0 yields those two status-0 entries, now carrying its placement id and type.
     */
    fun getAdPlacementAdInfos(adPlacementType: Int, adPlacement: String): List<AdInfo> {
        if (!adEnable) {
            Log.d(TAG, "getAdPlacementAdInfos adEnable = false")
            return emptyList()
        }
        val adPlacementInfo = adPlacementMap[adPlacement]
        if (adPlacementInfo == null) {
            Log.d(TAG, "getAdPlacementAdInfos adPlacement == null")
            return emptyList()
        }
        if (adPlacementType != adPlacementInfo.adPlacementType) {
            Log.d(TAG, "getAdPlacementAdInfos adPlacementType != adPlacementInfo.adPlacementType")
            return emptyList()
        }
        val adInfos: List<AdInfo> = adPlacementInfo.adInfoList
        val adInfosRes = mutableListOf<AdInfo>()
        for (adInfo in adInfos) {
            if (adInfo.status == 0) {
                adInfosRes.add(adInfo)
            }
        }
        for (adInfo in adInfosRes) {
            adInfo.apply {
                this.adPlacementId = adPlacementInfo.adPlacementId
                this.adPlacementType = adPlacementInfo.adPlacementType
            }
        }
        return if (adInfosRes.isEmpty()) {
            emptyList()
        } else {
            adInfosRes
        }

    }

    fun isAdPlacementParallelEnable(adPlacement: String): Boolean {
        val adPlacementInfo = adPlacementMap[adPlacement]
        // An unknown placement gives false; otherwise adParallelEnable must be exactly 1.
        return adPlacementInfo != null && adPlacementInfo.adParallelEnable == 1
    }

    /**
     * Finds this process's name by matching its pid among the running app processes; returns null
     * when the service or the process list is unavailable or no entry matches.
     */
    private fun getProcessName(context: Context): String? {
        val pid: Int = android.os.Process.myPid()
        val activityManager: ActivityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null

        for (appProcess in activityManager.runningAppProcesses ?: return null) {
            if (appProcess.pid == pid) {
                return appProcess.processName
            }
        }
        return null
    }

    fun init(
        application: Application,
        appId: String,
        channelId: String,
        versionName: String,
        debug: Boolean
    ) {
        Log.d(
            TAG,
            "init versionName:$versionName, channelId:$channelId, appId:$appId, debug:$debug"
        )
        // Stored before any config is loaded so the rest of the object sees them.
        this.versionName = versionName
        this.channelId = channelId
        this.appId = appId
        this.debug = debug

        if (debug) {
            Toast.makeText(application, "当前广告库为测试环境", Toast.LENGTH_SHORT).show()
        }

        // 先读之前下载好的配置
        loadDownloadedConfig(application)

        // Any process other than the main one, or one whose name can't be found, stops here: it
        // keeps the saved config but never fetches remotely or tracks activities.
        val processName = getProcessName(application)
        val mainProcessName = application.packageName
        if (processName == null || !processName.equals(mainProcessName, ignoreCase = true)) {
            return
        }
        val handlerThread = HandlerThread("AdHandlerThread")
        handlerThread.start()
        workHandler = Handler(handlerThread.looper)

        // 请求网络的配置文件
        requestRemoteConfig(application)

        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            // Started minus stopped activities; a start seen while it is 0 means the app has come
            // to the foreground, which triggers a config refresh.
            var startedActivityCount: Int = 0
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {
                if (startedActivityCount == 0) {
                    requestRemoteConfig(application)
                }
                startedActivityCount++
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

        })
    }

    /**
     * Any exception while reading or parsing is reported and swallowed; fields assigned before the
     * failure keep their new values.
     */
    private fun loadDownloadedConfig(context: Context) {
        try {
            val configJson = getDownloadConfigString(context)
            Log.d(TAG, "load downloaded config:" + jsonFormatter(configJson ?: ""))
            if (configJson.isNullOrEmpty()) {
                return
            }
            val jsonObject = JSONObject(configJson)
            val adPlacementMapJson: String = jsonObject.optString("ad_placement_map")
            val adVendorJson: String = jsonObject.optString("ad_vendor")
            ltvDay = jsonObject.optInt("ltvDay")
            adEnable = jsonObject.optInt("enable", 0) == 1
            // When ads are disabled or the map key is empty, both maps keep their earlier contents
            // and no vendor is initialised.
            if (adPlacementMapJson.isNotEmpty() && adEnable) {
                adPlacementMap =
                    Gson().fromJson(adPlacementMapJson, AdPlacementMapToken().getType())
                adVendorMap = Gson().fromJson(adVendorJson, AdVendorMapToken().getType())
                initVendor(context)
            }
        } catch (e: Exception) {
            e.reportException()
        }
    }

    /**
     * Reads filesDir plus "/goldenads/ad_config.json" when it exists, else the asset of the same
     * name; an asset read failure returns null, while a failure reading the downloaded file
     * propagates to the caller. Bytes are decoded with the platform default charset.
     */
    fun getDownloadConfigString(context: Context): String? {
        val filePath = "${context.filesDir.path}${CONFIG_DOWNLOAD_DIRECTORY}/$CONFIG_NAME"
        val downloadFile = File(filePath)
        if (!downloadFile.exists()) {
            return try {
                val inputStream = context.resources.assets.open(CONFIG_NAME)
                val length = inputStream.available()
                val buffer = ByteArray(length)
                inputStream.read(buffer)
                inputStream.close()
                String(buffer)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        val fileInputStream = FileInputStream(downloadFile)
        val stringBuilder = StringBuilder()
        val buf = ByteArray(1024)
        var bytesRead: Int
        // Reads 1024-byte chunks until read returns -1, appending each decoded chunk.
        while ((fileInputStream.read(buf).also { bytesRead = it }) != -1) {
            stringBuilder.append(String(buf, 0, bytesRead))
        }
        fileInputStream.close()
        return stringBuilder.toString()
    }

    /**
     * Returns at once if a request is already running; the result arrives asynchronously through
     * the callback below.
     */
    private fun requestRemoteConfig(context: Context) {
        if (isRequestingAdConfig) {
            return
        }
        isRequestingAdConfig = true
        RequestManager.getRetrofit()
            .create(AdConfigRequest::class.java)
            .getAdConfig()
            .enqueue(object : CustomCallback("getAdConfig") {
                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    super.onFailure(call, throwable)
                    isRequestingAdConfig = false
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    super.onResponse(call, response)
                    isRequestingAdConfig = false
                }

                // Non-JSONObject data is only logged and leaves the current config untouched.
                override fun onResponseSucceed(data: Any) {
                    val jsonObject = data as? JSONObject
                    if (jsonObject == null) {
                        Log.d(TAG, "request config == null")
                    } else {
                        val configJson = jsonObject.toString()
                        print("request config:" + jsonFormatter(configJson))

                        // 把配置文件保存到本地
                        workHandler?.post(object : Runnable {
                            override fun run() {
                                val filePath =
                                    "${context.filesDir.path}${CONFIG_DOWNLOAD_DIRECTORY}/$CONFIG_NAME"
                                val downloadFile = File(filePath)
                                // Any old file is deleted and recreated, so the saved copy always
                                // matches the latest response.
                                if (downloadFile.exists()) {
                                    downloadFile.delete()
                                }
                                // The directory is created before the file, since createNewFile
                                // needs an existing parent.
                                val dir =
                                    File("${context.filesDir.path}${CONFIG_DOWNLOAD_DIRECTORY}")
                                if (!dir.exists()) {
                                    dir.mkdir()
                                }
                                downloadFile.createNewFile()
                                downloadFile.writeBytes(
                                    jsonObject.toString().toByteArray(charset = Charset.defaultCharset())
                                )
                            }
                        })

                        // 配置数据解析
                        val adPlacementMapJson = jsonObject.optString("ad_placement_map")
                        val adVendorJson = jsonObject.optString("ad_vendor")
                        val enable = jsonObject.optInt("enable", 0) == 1
                        ltvDay = jsonObject.optInt("ltvDay")
                        // True only for an off-to-on change, e.g. a saved config with enable 0
                        // followed by a remote one with enable 1; listeners then fire only if the
                        // placement map is also non-empty.
                        val turnedOn = enable && !adEnable
                        adEnable = enable
                        if (adPlacementMapJson.isNotEmpty() && adEnable) {
                            adPlacementMap = Gson().fromJson(
                                adPlacementMapJson,
                                OnResponseAdPlacementMapToken().getType()
                            )
                            adVendorMap =
                                Gson().fromJson(adVendorJson, OnResponseAdVendorMapToken().getType())
                            initVendor(context)
                            if (turnedOn) {
                                adStatusListeners.forEach {
                                    it.onAdEnabled()
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Splits the message into 2000-character pieces, one log call each; e.g. 4500 characters log
     * as 2000, 2000 and 500.
     */
    fun print(message: String) {
        var remaining = message
        if (remaining.length > 2000) {
            while (remaining.length > 2000) {
                Log.d("HttpLogging", remaining.substring(0, 2000))
                remaining = remaining.substring(2000)
            }
            // and print the rest of the string
            Log.d("HttpLogging", remaining)
        } else {
            Log.d("HttpLogging", remaining)
        }
    }

    /**
     * Reparses the text and re-serialises it with indentation for readable logs.
     */
    private fun jsonFormatter(text: String): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(
            JsonParser.parseString(
                text
            )
        )
    }

    /**
     * Each helper is initialised at most once, guarded by its own inited flag and a non-empty
     * appId under the keys "toutiao", "tengxun" and "oneway"; a later config can still initialise
     * a helper that was skipped before.
     */
    private fun initVendor(context: Context) {
        Log.d(TAG, "initVendor")
        Log.d(
            TAG,
            "!HBTTAdHelper.inited:" + (!HBTTAdHelper.inited).toString() + ", appId:" + adVendorMap["toutiao"]?.appId
        )
        if (!HBTTAdHelper.inited && !adVendorMap["toutiao"]?.appId.isNullOrEmpty()) {
            HBTTAdHelper.init(context, adVendorMap["toutiao"]!!.appId)
        }
        Log.d(
            TAG,
            "!HBQQAdHelper.inited:" + (!HBQQAdHelper.inited).toString() + ", appId:" + adVendorMap["tengxun"]?.appId
        )
        if (!HBQQAdHelper.inited && !adVendorMap["tengxun"]?.appId.isNullOrEmpty()) {
            HBQQAdHelper.init(context, adVendorMap["tengxun"]!!.appId)
        }
        Log.d(
            TAG,
            "!HBOneWayAdHelper.inited:" + (!HBOneWayAdHelper.inited).toString() + ", appId:" + adVendorMap["oneway"]?.appId
        )
        if (!HBOneWayAdHelper.inited && !adVendorMap["oneway"]?.appId.isNullOrEmpty()) {
            HBOneWayAdHelper.init(context, adVendorMap["oneway"]!!.appId)
        }
    }

    /**
     * Subclasses of TypeToken let Gson see the full generic map types; each pair captures the same
     * type.
     */
    private class AdPlacementMapToken : TypeToken<HashMap<String, AdPlacementInfo>>()
    private class OnResponseAdPlacementMapToken :
        TypeToken<HashMap<String, AdPlacementInfo>>()

    private class AdVendorMapToken : TypeToken<HashMap<String, AdVendorInfo>>()
    private class OnResponseAdVendorMapToken :
        TypeToken<HashMap<String, AdVendorInfo>>()
}
