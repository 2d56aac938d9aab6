/*
 * Wraps the Umeng analytics SDK in one singleton. `init` stores the debug flag and configures the
 * SDK with the application context from HBApplication, with automatic page collection. In debug
 * mode it first turns on SDK logging and dumps device info to logcat. The `logEvent` overloads all
 * end in `MobclickAgent.onEvent`, either with a plain value or with a map.
 */
package com.prinotec.cnframework.analytics

import android.content.Context
import android.util.Log
import com.prinotec.cnframework.HBApplication
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.statistics.common.DeviceConfig

object HBAnalytics {

    /**
     * Holds the flag last passed to `init`, so other code in this module can read it.
     */
    internal var debug: Boolean = false

    fun init(umengId: String, channelId: String, debug: Boolean) {
        this.debug = debug
        // SDK logging and the device dump are turned on only in debug mode, and before
        // `UMConfigure.init` runs.
        if (debug) {
            UMConfigure.setLogEnabled(true)
            printDeviceInfo(HBApplication.context)
        }
        UMConfigure.init(
            HBApplication.context,
            umengId,
            channelId,
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

    }

    fun logEvent(context: Context, eventId: String, eventValue: String) {
        MobclickAgent.onEvent(context, eventId, eventValue)
    }

    /**
     * Wraps one pair in a one-entry map, e.g. `("click", "k", "v")` sends event "click" with
     * `{"k": "v"}`.
     */
    fun logEvent(context: Context, eventId: String, eventKey: String, eventValue: String) {
        val eventMap = HashMap<String, String>()
        eventMap[eventKey] = eventValue
        logEvent(context, eventId, eventMap)
    }

    fun logEvent(context: Context, eventId: String, eventMap: HashMap<String, String>) {
        MobclickAgent.onEvent(context, eventId, eventMap)
    }

    /**
     * A null context skips logging entirely, and any exception while reading the ID or MAC is
     * swallowed, so nothing is logged then.
     */
    private fun printDeviceInfo(context: Context?) {
        val deviceInfo = arrayOfNulls<String>(2)
        if (context != null) {
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context)
                deviceInfo[1] = DeviceConfig.getMac(context)
                Log.d(
                    "DeviceInfo",
                    "{\"device_id\": \"${deviceInfo[0]}\",\"mac\": \"${deviceInfo[1]}\"}"
                )
            } catch (e: Exception) {
            }
        }
    }
}
