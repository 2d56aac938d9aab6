/*
 * Reads device state from Android system services (audio and ringer mode, orientation, screen
 * interactivity, connectivity, recording) and builds a device identifier. getDeviceId joins IMEI,
 * the Android ID string, the serial and a Build-derived UUID with "|", hashes that text with SHA-1
 * and encodes it as upper-case hex. If no text is collected or hashing yields nothing, it falls
 * back to a random ID saved in HBMMKV. The result is cached in deviceId, so later calls skip all
 * of this. Most methods read HBApplication.context, so it must be set before they run.
 */
package com.prinotec.cnframework.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.analytics.reportException
import com.prinotec.cnframework.mmkv.HBMMKV
import java.net.NetworkInterface
import java.net.SocketException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

/**
 * UUID（设备唯一标识符），根据SHA1（IMEI、Android ID、序列号、硬件参数等信息一起制定）产生一个DEVICE_ID，若无法产生则直接生成一个UUID，保存到本地，这样就能保证每个设备拥有唯一的DEVICE_ID了，但是如果用户删除了应用的配置文件或是清除数据可能就无法获取到之前的DEVICE_ID了。
 *
 * 两台设备碰巧得到同一个DEVICE_ID，概率极低。
 */
object HBDeviceUtil {

    /**
     * Cache filled by getDeviceId; an empty value means no ID has been computed yet in this
     * process.
     */
    private var deviceId = ""

    /**
     * 是否来电 AudioManager.MODE_RINGTONE
     */
    fun isIncomingCallMode(): Boolean {
        val audioManager = HBApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.mode == AudioManager.MODE_RINGTONE
    }

    /**
     * 是否通话中 AudioManager.MODE_IN_CALL
     */
    fun isCallingMode(): Boolean {
        val audioManager = HBApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.mode == AudioManager.MODE_IN_CALL
    }

    /**
     * 是否音视频通话中 AudioManager.MODE_IN_COMMUNICATION
     */
    fun isAudioOrVideoChatMode(): Boolean {
        val audioManager = HBApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.mode == AudioManager.MODE_IN_COMMUNICATION
    }

    /**
     * 是否是竖屏
     */
    fun isPortraitMode(): Boolean {
        val resources = HBApplication.context.resources
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * 是否是横屏
     */
    fun isLandscapeMode(): Boolean {
        val resources = HBApplication.context.resources
        return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * 是否在播放音乐
     */
    fun isEntertainmentMode(): Boolean {
        val audioManager = HBApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.isMusicActive
    }

    /**
     * 是否静音 AudioManager.RINGER_MODE_SILENT
     */
    fun isSilentMode(): Boolean {
        val audioManager = HBApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT
    }

    /**
     * 是否振动 AudioManager.RINGER_MODE_VIBRATE
     */
    fun isVibrateMode(): Boolean {
        val audioManager = HBApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE
    }

    /**
     * 是否在录音
     */
    fun isMediaRecordingMode(): Boolean {
        val audioManager = HBApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // activeRecordingConfigurations exists only from API 24 (N), so older devices always
        // report false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audioManager.activeRecordingConfigurations.isNotEmpty()
        } else false
    }

    /**
     * 是否用户通过解锁界面看到屏幕。
     */
    fun isUserPresented(): Boolean {
        // True only when the keyguard is not restricting input and the screen is interactive;
        // inKeyGuardMode returns false if its lookup throws.
        return !HBKeyguardUtil.inKeyGuardMode() && isScreenOn()
    }

    /**
     * 是否亮屏
     */
    fun isScreenOn(): Boolean {
        val powerManager = HBApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // isInteractive is available from API 20 (KITKAT_WATCH); older releases use the deprecated
        // isScreenOn.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) powerManager.isInteractive else powerManager.isScreenOn
    }

    /**
     *  是否有网络
     *  // ACCESS_NETWORK_STATE
     */
    fun isNetworkConnected(): Boolean {
        val connectivityManager = HBApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which gives false.
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * The order of sources is fixed, so the hash repeats only while each getter returns the same
     * value. Each getter is called again for the check, the append and the log. Example: empty
     * IMEI, serial "S1" and UUID "U" give "android_id|S1|U", whose 20-byte SHA-1 becomes 40 hex
     * characters. Because getAndroidId returns a fixed non-empty string, idSource always has
     * content. The MMKV path is reached only when hashing throws or returns no bytes.
     */
    fun getDeviceId(): String {
        if (deviceId.isNotEmpty()) {
            return deviceId
        }
        // The text that is hashed below: the non-empty sources joined in order.
        val idSource = StringBuilder()
        if (getImei().isNotEmpty()) {
            idSource.append(getImei())
            idSource.append("|")
            Log.e("HBDeviceId", "imei:" + getImei())
        }
        if (getAndroidId().isNotEmpty()) {
            idSource.append(getAndroidId())
            idSource.append("|")
            Log.e("HBDeviceId", "androidId:" + getAndroidId())
        }
        if (getSerial().isNotEmpty()) {
            idSource.append(getSerial())
            idSource.append("|")
            Log.e("HBDeviceId", "serial:" + getSerial())
        }
        if (getDeviceUUID().isNotEmpty()) {
            idSource.append(getDeviceUUID())
            Log.e("HBDeviceId", "deviceUUID:" + getDeviceUUID())
        }
        var deviceID = ""
        if (idSource.isNotEmpty()) {
            try {
                val hash = getHashByString(idSource.toString())
                val sha1 = bytesToHex(hash)
                // A SHA-1 digest is 20 bytes, so sha1 is empty only when getHashByString caught an
                // exception and returned an empty array.
                if (sha1.isNotEmpty()) {
                    deviceID = sha1
                    HBDeviceUtil.deviceId = deviceID
                    Log.e("HBDeviceId", "deviceId:$deviceID")
                    return deviceID
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // 无法由设备信息生成时，使用本地保存的或新生成的随机ID
        deviceID = HBMMKV.getString("HBDeviceId", "")
        if (deviceID.isEmpty()) {
            deviceID = UUID.randomUUID().toString().replace("-", "")
            HBMMKV.putString("HBDeviceId", deviceID)
        }
        HBDeviceUtil.deviceId = deviceID
        return deviceID
    }

    /**
     *  获取MAC地址
     */
    fun getMacAddress(): String {
        try {
            // Tries "eth1" first, then "wlan0"; getByName returns null when no interface has that
            // name.
            val networkInterface = NetworkInterface.getByName("eth1") ?: NetworkInterface.getByName("wlan0")
            networkInterface?.let {
                val macText = StringBuffer()
                // A null hardware address ends the method with the fixed fallback string.
                val macBytes = it.hardwareAddress ?: return "02:00:00:00:00:00"
                for (b in macBytes) {
                    // %02X prints a Byte as unsigned, so bytes 0x00 and 0xAB build "00:AB:".
                    macText.append(String.format("%02X:", b))
                }
                if (macText.isNotEmpty()) {
                    // Removes the trailing colon, so "00:AB:" becomes "00:AB".
                    macText.deleteCharAt(macText.length - 1)
                }
                return macText.toString()
            }
        } catch (e: SocketException) {
            // A SocketException is reported and then falls through to the fallback string.
            reportException(e)
        }
        return "02:00:00:00:00:00"
    }

    /**
     *  无需权限
     */
    fun getAndroidId(): String {
        return "android_id"
    }

    /**
     *  获取序列号
     */
    fun getSerial(): String {
        return try {
            // Any exception while reading Build.SERIAL yields an empty string, which getDeviceId
            // then leaves out.
            Build.SERIAL
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     *  需要权限
     *  // READ_PHONE_STATE
     */
    fun getImei(): String {
        var imei = ""
        try {
            val telephonyManager = HBApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // The IMEI is read only when READ_PHONE_STATE is granted and deviceId is non-null. Any
            // exception, such as a SecurityException from deviceId, yields an empty string.
            if (ActivityCompat.checkSelfPermission(
                    HBApplication.context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED && telephonyManager.deviceId != null
            ) {
                imei = telephonyManager.deviceId
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return imei
    }

    fun getDeviceUUID(): String {
        var uuid = ""
        try {
            // % binds tighter than +, so each Build field's length mod 10 is appended as one
            // digit. A BOARD of length 13 adds "3".
            val str = "3883756" + Build.BOARD.length % 10 +
                    Build.BRAND.length % 10 +
                    Build.DEVICE.length % 10 +
                    Build.HARDWARE.length % 10 +
                    Build.ID.length % 10 +
                    Build.MODEL.length % 10 +
                    Build.PRODUCT.length % 10 +
                    Build.SERIAL.length % 10
            // The two hashCode ints are widened to Long and used as the high and low halves of the
            // UUID, so equal Build values give an equal UUID.
            uuid = UUID(str.hashCode().toLong(), Build.SERIAL.hashCode().toLong()).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return uuid
    }

    /**
     * 获取设备厂商
     * 如Xiaomi
     * @return 设备厂商
     */
    fun getManufacturer(): String {
        // Trims every character at or below space; a null MANUFACTURER becomes an empty string.
        return Build.MANUFACTURER?.trim { it <= ' ' } ?: ""
    }

    /**
     * 判断是否是三星设备
     */
    fun isSamsung(): Boolean {
        // Substring match on the lower-cased name, so "samsung electronics" also matches.
        return getManufacturer().lowercase(Locale.getDefault()).contains("samsung")
    }

    /**
     * 判断是否是华为设备
     */
    fun isHuawei(): Boolean {
        // Matches either "huawei" or "honor".
        return getManufacturer().lowercase(Locale.getDefault()).contains("huawei") || getManufacturer().lowercase(Locale.getDefault()).contains("honor")
    }

    /**
     * 判断是否是小米设备
     */
    fun isXiaomi(): Boolean {
        return getManufacturer().lowercase(Locale.getDefault()).contains("xiaomi")
    }

    /**
     * 判断是否是OPPO设备
     */
    fun isOPPO(): Boolean {
        return getManufacturer().lowercase(Locale.getDefault()).contains("oppo")
    }

    /**
     * 判断是否是VIVO设备
     */
    fun isVIVO(): Boolean {
        return getManufacturer().lowercase(Locale.getDefault()).contains("vivo")
    }

    /**
     * 判断是否是Meizu设备
     */
    fun isMeizu(): Boolean {
        return getManufacturer().lowercase(Locale.getDefault()).contains("meizu")
    }

    /**
     * 判断是否是LeTV设备
     */
    fun isLeTV(): Boolean {
        return getManufacturer().lowercase(Locale.getDefault()).contains("letv")
    }

    /**
     * 判断是否是Smartisan设备
     */
    fun isSmartisan(): Boolean {
        return getManufacturer().lowercase(Locale.getDefault()).contains("smartisan")
    }

    /**
     * SHA1摘要
     */
    private fun getHashByString(data: String): ByteArray {
        return try {
            // Any failure to get the algorithm or digest returns an empty array, which bytesToHex
            // turns into an empty string.
            val sha = MessageDigest.getInstance("SHA1")
            sha.reset()
            sha.update(data.toByteArray(StandardCharsets.UTF_8))
            sha.digest()
        } catch (e: Exception) {
            "".toByteArray()
        }
    }

    private fun bytesToHex(data: ByteArray): String {
        val sb = StringBuilder()
        var hex: String
        for (n in data.indices) {
            // "and 0xFF" maps the signed byte to 0..255. A one-digit result is padded: 0x0A gives
            // "a", then "0a", then "0A" after upper-casing.
            hex = Integer.toHexString(data[n].toInt() and 0xFF)
            sb.append(if (hex.length == 1) "0$hex" else hex)
        }
        return sb.toString().uppercase(Locale.ENGLISH)
    }

}
