/*
 * Declares form-encoded POST calls that report an ad click or view with four fields, to which
 * RequestManager's interceptor prepends common fields. The leading "/" makes Retrofit resolve each
 * path from the host root, not below the base URL's path.
 */
package com.prinotec.cnadunion.utils

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ReportRequest {

    @FormUrlEncoded
    @POST("/api/ads/reportClick")
    fun reportAdClicked(@Field("ad_placement_id") adPlacementId: Int, @Field("ad_id") adId: String, @Field("ad_vendor_type") adVendorType: Int, @Field("ad_placement_type") adPlacementType: Int): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/api/ads/reportView")
    fun reportAdViewed(@Field("ad_placement_id") adPlacementId: Int, @Field("ad_id") adId: String, @Field("ad_vendor_type") adVendorType: Int, @Field("ad_placement_type") adPlacementType: Int): Call<ResponseBody>

}
