// Stand-in for the Umeng common SDK: device identifiers read from the system.
package com.umeng.commonsdk.statistics.common

import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings

object DeviceConfig {
    @JvmStatic
    fun getDeviceIdForGeneral(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getMac(context: Context): String? =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.macAddress
}
