/*
 * Singleton that builds challenge Calls and enqueues them with the caller's callback, so results
 * arrive asynchronously. Only getMatchInfo branches on login state; joining, records, step reports
 * and coin claims use the authenticated paths.
 */
package com.ixvorix.waterduo.request

import com.ixvorix.waterduo.UserInfoManager
import okhttp3.ResponseBody
import retrofit2.Callback

/**
 * 比赛相关请求帮助类
 */
object MatchRequestHelper {

    private val request: MatchRequest

    init {
        // Built once, on first access to the object, from the shared RequestManager.retrofit.
        request = RequestManager.retrofit.create(MatchRequest::class.java)
    }

    /**
     * 获取比赛信息
     */
    fun getMatchInfo(callback: Callback<ResponseBody>) {
        // Login state is read per call, so a change applies to the next request.
        if (UserInfoManager.isLogin()) {
            request.getMatchInfo().enqueue(callback)
        } else {
            // 游客获取比赛信息
            request.getVisitorMatchInfo().enqueue(callback)
        }
    }

    /**
     * 报名比赛
     */
    fun joinMatch(type: Int, callback: Callback<ResponseBody>) {
        request.joinMatch(type).enqueue(callback)
    }

    /**
     * 获取比赛记录
     */
    fun getMatchRecordList(callback: Callback<ResponseBody>) {
        request.getMatchRecordList().enqueue(callback)
    }

    /**
     * 上报步数
     * @param steps 步数
     */
    fun reportSteps(steps: Int, callback: Callback<ResponseBody>) {
        request.reportSteps(steps).enqueue(callback)
    }

    /**
     * 领取挑战金币
     */
    fun fetchChallengeCoins(callback: Callback<ResponseBody>) {
        request.fetchChallengeCoins().enqueue(callback)
    }
}
