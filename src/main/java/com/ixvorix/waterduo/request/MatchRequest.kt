/*
 * Retrofit declarations for the challenge, returning raw ResponseBody calls for a callback to
 * parse; fetchChallengeCoins sends an empty placeholder field because a form-encoded method needs
 * at least one field.
 */
package com.ixvorix.waterduo.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

internal interface MatchRequest {

    @GET("/api/user/challenge")
    fun getMatchInfo(): Call<ResponseBody>

    /**
     * Visitor counterpart of getMatchInfo, served from a separate path.
     */
    @GET("/api/taskVisitor/challenge")
    fun getVisitorMatchInfo(): Call<ResponseBody>

    @POST("/api/user/signUpChallenge")
    @FormUrlEncoded
    fun joinMatch(@Field("type") type: Int): Call<ResponseBody>

    @GET("/api/user/challengeList")
    fun getMatchRecordList(): Call<ResponseBody>

    @POST("/api/user/reportSteps")
    @FormUrlEncoded
    fun reportSteps(@Field("steps") steps: Int): Call<ResponseBody>

    /**
     * 领取挑战金币
     */
    @POST("/api/user/fetchChallengeCoins")
    @FormUrlEncoded
    fun fetchChallengeCoins(@Field("placeholder") placeholder: String = ""): Call<ResponseBody>

}
