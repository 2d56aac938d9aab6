/*
 * Callbacks reporting each vendor's push initialisation and, except for Xiaomi, its registration
 * token.
 */
package com.prinotec.pushunion

interface HBPushListener {
    fun onHuaweiPushInited()
    fun onHuaweiPushToken(token: String?)

    fun onXiaomiPushInited()

    fun onOppoPushInited()
    fun onOppoPushToken(token: String?)

    fun onVivoPushInited()
    fun onVivoPushToken(token: String?)
}
