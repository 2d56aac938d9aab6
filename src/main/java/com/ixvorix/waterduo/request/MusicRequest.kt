package com.ixvorix.waterduo.request

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * commitMusicAnswer and commitVisitorMusicAnswer take identical fields and differ only in path, so
 * a change to one field list must be mirrored in the other. The Int values are sent as decimal
 * text.
 */
internal interface MusicRequest {

    /**
     * 获取当前的音乐信息
     */
    @GET("/api/music/queryOne")
    fun getCurrentMusicInfo(): Call<ResponseBody>

    /**
     * 提交答案
     * @param id 音乐详情ID
     * @param answer 答案
     * @param taskId 任务ID
     * @param taskType 任务类型
     */
    @POST("/api/music/commitByAuth")
    @FormUrlEncoded
    fun commitMusicAnswer(
        @Field("id") id: Int,
        @Field("answer") answer: String,
        @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int
    ): Call<ResponseBody>

    /**
     * 游客提交答案
     * @param id 音乐详情ID
     * @param answer 答案
     * @param taskId 任务ID
     * @param taskType 任务类型
     */
    @POST("/api/music/commit")
    @FormUrlEncoded
    fun commitVisitorMusicAnswer(
        @Field("id") id: Int,
        @Field("answer") answer: String,
        @Field("task_id") taskId: Int,
        @Field("task_type") taskType: Int
    ): Call<ResponseBody>

    /**
     * 重置错误的音乐
     * @param id 音乐详情ID
     */
    @POST("/api/music/revive")
    @FormUrlEncoded
    fun resetErrorMusic(@Field("id") id: Int): Call<ResponseBody>

}
