/*
 * Chooses one vendor push service when the app starts, registers with it and reports the results
 * through a listener stored in this object. init takes the vivo path whenever the vivo client says
 * the device is supported. Failing that, it takes the Huawei/HMS path when the manufacturer name
 * matches. Otherwise it initializes OPPO's Heytap service, and it tries Xiaomi only when Heytap
 * reports no support. Each path reads its credentials from string resources; an empty value throws
 * in debug mode and is only logged otherwise.
 */
package com.prinotec.pushunion

import android.content.Context
import android.os.Build
import android.util.AndroidRuntimeException
import android.util.Log
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.push.HmsMessaging
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient

object HBPushManager {
    private val TAG = "HBPushManager"

    /**
     * Set by init before any SDK registration starts. HBXiaomiPushReceiver reads it directly, so
     * reading it before init has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var listener: HBPushListener

    const val BRAND_TYPE_OPPO = 1
    const val BRAND_TYPE_VIVO = 2
    const val BRAND_TYPE_HUAWEI = 4

    private fun getManufacturer(): String {
        // Trims any character at or below a space from both ends. A null manufacturer becomes "",
        // so every contains check below returns false.
        return Build.MANUFACTURER?.trim { it <= ' ' } ?: ""
    }

    private fun isHuawei(): Boolean {
        // Lowercases before a substring match, so "HUAWEI" and "HONOR" both match. Honor devices
        // therefore take the HMS path.
        return getManufacturer().toLowerCase().contains("huawei") || getManufacturer().toLowerCase().contains("honor")
    }
    
    private fun isXiaomi(): Boolean {
        return getManufacturer().toLowerCase().contains("xiaomi")
    }
    
    /**
     * Only one vendor path registers. The return after the vivo, HMS and supported-Heytap paths
     * skips every later check.
     */
    fun init(context: Context, debug: Boolean, listener: HBPushListener) {
        Log.d(TAG, "init")
        this.listener = listener

        val pushClient = PushClient.getInstance(context)
        // This check comes first and relies on the vivo SDK's own support flag rather than the
        // manufacturer name. A device it accepts never reaches the Huawei, OPPO or Xiaomi checks.
        if (pushClient.isSupport) {
            Log.d(TAG, "vivo push init")
            val vivoAppId = context.getString(R.string.vivo_app_id)
            val vivoAppKey = context.getString(R.string.vivo_app_key)
            val vivoAppSecret = context.getString(R.string.vivo_app_secret)

            // In a non-debug build, an empty value is logged and initialization goes on anyway.
            if (vivoAppId.isEmpty()) {
                if (debug)
                    throw AndroidRuntimeException("应用的string.xml需要覆盖vivo_app_id")
                Log.e(TAG, "应用的string.xml需要覆盖vivo_app_id")
            }
            if (vivoAppKey.isEmpty()) {
                if (debug)
                    throw AndroidRuntimeException("应用的string.xml需要覆盖vivo_app_key")
                Log.e(TAG, "应用的string.xml需要覆盖vivo_app_key")
            }
            if (vivoAppSecret.isEmpty()) {
                if (debug)
                    throw AndroidRuntimeException("应用的string.xml需要覆盖vivo_app_secret")
                Log.e(TAG, "应用的string.xml需要覆盖vivo_app_secret")
            }

            // None of the three values read above is passed to the vivo client here. They serve
            // only the empty checks.
            PushClient.getInstance(context).initialize()
            PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
                override fun onStateChanged(state: Int) {
                    // A state of 0 leads to onVivoPushInited and then onVivoPushToken with the
                    // client's regId. Any other state is only logged, so the listener is never
                    // told of a failure.
                    if (state == 0) {
                        val regId = PushClient.getInstance(context).regId
                        Log.d(TAG, "Vivo PushClient 初始化成功" + " regId:" + regId)
                        listener.onVivoPushInited()
                        listener.onVivoPushToken(PushClient.getInstance(context).regId)
                    } else {
                        Log.e(TAG, "Vivo PushClient 初始化失败，state:" + state)
                    }
                }
            })
            return

        } else if (isHuawei()) {
            Log.d(TAG, "华为 push init")
            // Auto-init is switched on before turnOnPush. On success this path reports only
            // onHuaweiPushInited, and no token goes to the listener from this code.
            HmsMessaging.getInstance(context).isAutoInitEnabled = true

            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(object : OnCompleteListener<Void>{
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        Log.d(TAG, "Hms turnOnPush 成功")
                        listener.onHuaweiPushInited()

                    } else {
                        Log.e(TAG, "Hms turnOnPush 失败，failed:" + task.exception.message)
                    }
                }

            })
            return
        } else {
            // oppo push init
            Log.d(TAG, "oppo push init")
            // Heytap is initialized before its support query. It is therefore also initialized on
            // devices that go on to the Xiaomi check.
            HeytapPushManager.init(context, debug)
            if (HeytapPushManager.isSupportPush()) {
                Log.d(TAG, "oppo push support")
                val oppoAppKey = context.getString(R.string.oppo_app_key)
                val oppoAppSecret = context.getString(R.string.oppo_app_secret)

                if (oppoAppKey.isEmpty()) {
                    if (debug)
                        throw AndroidRuntimeException("应用的string.xml需要覆盖oppo_app_key")
                    Log.e(TAG, "应用的string.xml需要覆盖oppo_app_key")
                }
                if (oppoAppSecret.isEmpty()) {
                    if (debug)
                        throw AndroidRuntimeException("应用的string.xml需要覆盖oppo_app_secret")
                    Log.e(TAG, "应用的string.xml需要覆盖oppo_app_secret")
                }

                // The key and secret are read again from resources rather than taken from the
                // checked locals, so any empty value is passed as is in non-debug builds.
                HeytapPushManager.register(
                    context,
                    context.getString(R.string.oppo_app_key),
                    context.getString(R.string.oppo_app_secret),
                    object : ICallBackResultService {
                        override fun onGetPushStatus(responseCode: Int, status: Int) {
                            Log.d(TAG, "HeytapPushManager onGetPushStatus responseCode:${responseCode} status:${status}")
                        }
                        override fun onSetPushTime(responseCode: Int, pushTime: String?) {
                            Log.d(TAG, "HeytapPushManager onSetPushTime responseCode:${responseCode} pushTime:${pushTime}")
                        }
                        override fun onGetNotificationStatus(responseCode: Int, status: Int) {
                            Log.d(TAG, "HeytapPushManager onGetNotificationStatus responseCode:${responseCode} status:${status}")
                        }
                        override fun onUnRegister(responseCode: Int) {
                            Log.d(TAG, "HeytapPushManager onUnRegister responseCode:${responseCode}")
                        }
                        // A responseCode of 0 leads to onOppoPushInited and then onOppoPushToken.
                        // registerID may be null and is forwarded unchanged.
                        override fun onRegister(responseCode: Int, registerID: String?) {
                            Log.d(TAG, "HeytapPushManager onRegister responseCode:${responseCode} registerID:${registerID}")
                            if (responseCode == 0) {
                                listener.onOppoPushInited()
                                listener.onOppoPushToken(registerID)
                            }
                        }
                    })
                // Returns only on the supported path. An unsupported device falls through to the
                // Xiaomi check below.
                return
            } else {
                Log.d(TAG, "oppo push not support")
            }

            // Reached only when vivo is unsupported, the manufacturer is not Huawei or Honor, and
            // Heytap is unsupported. The registration result arrives later in
            // HBXiaomiPushReceiver.
            if (isXiaomi()) {
                Log.d(TAG, "xiaomi push init")
                val xiaomiAppId = context.getString(R.string.xiaomi_app_id)
                val xiaomiAppKey = context.getString(R.string.xiaomi_app_key)

                if (xiaomiAppId.isEmpty()) {
                    if (debug)
                        throw AndroidRuntimeException("应用的string.xml需要覆盖xiaomi_app_id")
                    Log.e(TAG, "应用的string.xml需要覆盖xiaomi_app_id")
                }
                if (xiaomiAppKey.isEmpty()) {
                    if (debug)
                        throw AndroidRuntimeException("应用的string.xml需要覆盖xiaomi_app_key")
                    Log.e(TAG, "应用的string.xml需要覆盖xiaomi_app_key")
                }

                MiPushClient.registerPush(context, xiaomiAppId, xiaomiAppKey)

                // Routes Xiaomi SDK log output to Logcat at debug level under this object's TAG.
                // setTag is ignored.
                val newLogger: LoggerInterface = object : LoggerInterface {
                    override fun setTag(tag: String) {}
                    override fun log(content: String, t: Throwable) {
                        Log.d(TAG, content, t)
                    }
                    override fun log(content: String) {
                        Log.d(TAG, content)
                    }
                }
                Logger.setLogger(context, newLogger)
            }

        }

    }
}
