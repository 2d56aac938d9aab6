package com.prinotec.cnadunion.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import com.prinotec.cnframework.mmkv.HBMMKV
import java.util.UUID

/**
 * Device ids sent to the app server and the ad server alike.
 */
object DeviceIdUtil {

    private const val MMKV_DEVICE_ID = "MMKV_DEVICE_ID"

    /**
     * ANDROID_ID, or a random UUID where there is none; kept, so it stays the same across starts.
     */
    fun createDeviceId(context: Context): String {
        var deviceId = HBMMKV.getString(MMKV_DEVICE_ID, "")
        if (deviceId.isEmpty()) {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            deviceId = if (androidId.isNullOrEmpty()) UUID.randomUUID().toString() else androidId
            HBMMKV.putString(MMKV_DEVICE_ID, deviceId)
        }
        return deviceId
    }

    /**
     * Empty without READ_PHONE_STATE or where the system no longer hands out the IMEI.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getIMEI(context: Context): String {
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    fun createImeiDeviceId(context: Context): String = getIMEI(context).ifEmpty { createDeviceId(context) }
}
