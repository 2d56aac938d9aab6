/*
 * Singleton that builds lucky-draw Calls and enqueues them with the caller's callback, so results
 * arrive asynchronously; fetching info and claiming a reward choose the authenticated or visitor
 * endpoint by login state.
 */
package com.ixvorix.waterduo.request

import com.ixvorix.waterduo.UserInfoManager
import okhttp3.ResponseBody
import retrofit2.Callback

/**
 * 抽奖相关请求帮助类
 */
object LuckDrawRequestHelper {

    /**
     * Created once, on first access to the object, from the shared RequestManager.retrofit.
     */
    private val request: LuckDrawRequest

    init {
        request = RequestManager.retrofit.create(LuckDrawRequest::class.java)
    }

    /**
     * 获取抽奖信息
     */
    fun getLuckDrawInfo(callback: Callback<ResponseBody>) {
        // Login state is read on every call, so logging in or out switches the endpoint on the
        // next request.
        if (UserInfoManager.isLogin()) {
            request.getLuckDrawInfo().enqueue(callback)
        } else {
            // 获取抽奖信息
            request.getVisitorLuckDrawInfo().enqueue(callback)
        }
    }

    /**
     * 领取抽奖
     */
    fun getLuckDrawReward(callback: Callback<ResponseBody>) {
        if (UserInfoManager.isLogin()) {
            request.getLuckDrawReward().enqueue(callback)
        } else {
            // 领取抽奖
            request.getVisitorLuckDrawReward().enqueue(callback)
        }
    }

    /**
     * 抽奖看视频
     */
    fun luckDrawWatchVideo(callback: Callback<ResponseBody>) {
        request.luckDrawWatchVideo().enqueue(callback)
    }

    /**
     * 获取中奖信息
     */
    fun getLuckDrawWinnerInfo(callback: Callback<ResponseBody>) {
        request.getLuckDrawWinnerInfo().enqueue(callback)
    }

}
