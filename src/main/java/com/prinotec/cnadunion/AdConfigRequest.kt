/*
 * Retrofit endpoint that fetches the ad configuration as a raw, unparsed response body.
 */
package com.prinotec.cnadunion

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET

interface AdConfigRequest {
    @GET("/api/ads/config/v1")
    fun getAdConfig(): Call<ResponseBody>
}
