/*
 * Singleton that enqueues push-token reports; taking a BaseCallback means replies arrive parsed as
 * ResultData.
 */
package com.ixvorix.waterduo.request

object PushRequestHelper {

    private val request: PushRequest

    init {
        request = RequestManager.retrofit.create(PushRequest::class.java)
    }

    fun reportPushToken(
        brandType: Int,
        pushToken: String,
        callback: BaseCallback
    ) {
        request.reportPushToken(brandType, pushToken).enqueue(callback)
    }

}
