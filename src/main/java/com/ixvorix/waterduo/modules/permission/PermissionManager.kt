/*
 * Asks for phone-state, storage and location permissions, at most once per ten minutes and no more
 * than 300 times in total. tryToRequestPermission checks all five grants. If any grant is missing,
 * it reads the last request time and the request count from HBMMKV. When both limits allow, it
 * saves the new time and count and then launches the system request.
 */
package com.ixvorix.waterduo.modules.permission

import android.Manifest
import android.app.Activity
import android.os.Build

import androidx.core.content.PermissionChecker

import com.prinotec.cnframework.mmkv.HBMMKV

object PermissionManager {

    private const val MMKV_LAST_REQUEST_PERMISSION_TIME = "MMKV_LAST_REQUEST_PERMISSION_TIME"
    private const val MMKV_REQUEST_PERMISSION_COUNT = "MMKV_REQUEST_PERMISSION_COUNT"

    /**
     * The activity's permission result callback receives this code with the outcome.
     */
    private const val PERMISSION_REQUEST_CODE = 1000 // 请求码

    /**
     * Returns true only when a request was launched. Below API 23 (M) it returns false without
     * checking, because these permissions are then granted at install time.
     */
    fun tryToRequestPermission(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        // 检查权限是否都被允许
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PermissionChecker.PERMISSION_GRANTED
            || PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED
            || PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED
            || PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED
            || PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {

            // On first use both default to 0, so the elapsed time is huge and the first request
            // passes.
            val lastTime = HBMMKV.getLong(MMKV_LAST_REQUEST_PERMISSION_TIME, 0L)
            val requestPermissionCount = HBMMKV.getInt(MMKV_REQUEST_PERMISSION_COUNT, 0)
            // 1000 * 60 * 10 = 600000 ms. A call 599999 ms after the last request is refused, and
            // once the count reaches 300 no further request is ever made.
            if (System.currentTimeMillis() - lastTime > 1000 * 60 * 10 && requestPermissionCount < 300) {
                // 请求权限
                val permissions = arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                // 每个10分钟内请求一次
                HBMMKV.putLong(MMKV_LAST_REQUEST_PERMISSION_TIME, System.currentTimeMillis())
                // 记录请求权限的次数
                HBMMKV.putInt(MMKV_REQUEST_PERMISSION_COUNT, requestPermissionCount + 1)
                // Time and count are saved before this call, so a request the user dismisses still
                // counts against both limits.
                activity.requestPermissions(
                    permissions,
                    PERMISSION_REQUEST_CODE
                )
                return true
            }
        }
        return false
    }
}
