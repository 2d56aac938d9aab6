/*
 * Sends ad click and view reports through a ReportRequest built from RequestManager's shared
 * Retrofit, logging success through CustomCallback. Clicks are throttled, while views are sent on
 * every call.
 */
package com.prinotec.cnadunion.utils

import android.util.Log

object ReportRequestHelper {

    private var lastReportClickTime: Long = 0L
    private val request: ReportRequest = RequestManager.getRetrofit().create(ReportRequest::class.java)

    fun reportAdClicked(adPlacementId: Int, adId: String, adVendorType: Int, adPlacementType: Int) {
        // A click within 1000 ms of the last sent one is dropped and does not move the timer:
        // after a send at 5000, clicks at 5900 and 6000 are dropped and one at 6001 is sent. The
        // initial 0 lets the first click through.
        if (System.currentTimeMillis() - lastReportClickTime <= 1 * 1000) {
            // 1秒内的重复点击不再上报
            return
        }
        lastReportClickTime = System.currentTimeMillis()
        request.reportAdClicked(adPlacementId, adId, adVendorType, adPlacementType).enqueue(object : CustomCallback("reportAdClicked") {
            override fun onResponseSucceed(data: Any) {
                Log.d("ReportRequest", "reportAdClicked succeed")
            }
        })
    }

    fun reportAdViewed(adPlacementId: Int, adId: String, adVendorType: Int, adPlacementType: Int) {
        request.reportAdViewed(adPlacementId, adId, adVendorType, adPlacementType).enqueue(object : CustomCallback("reportAdViewed") {
            override fun onResponseSucceed(data: Any) {
                Log.d("ReportRequest", "reportAdViewed succeed")
            }
        })
    }

}
