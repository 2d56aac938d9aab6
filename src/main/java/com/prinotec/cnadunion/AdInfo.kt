/*
 * Gson-mapped data for one ad entry, with a readable vendor name worked out from its numeric
 * vendor type.
 */
package com.prinotec.cnadunion

import com.google.gson.annotations.SerializedName

data class AdInfo(
    @SerializedName("ad_id")
    val adId: String,
    @SerializedName("ad_weight")
    val adSortWeight: Int,
    @SerializedName("ad_vendor_type")
    val adVendorType: Int,
    @SerializedName("ad_expire_time")
    val adExpireTime: Int,
    @SerializedName("ad_request_interval")
    val adRequestInterval: Int,
    @SerializedName("status")
    val status: Int,
    var adPlacementId: Int,
    var adPlacementType: Int
) {
    /**
     * This value is computed on each read and has no backing field, so Gson neither fills nor
     * writes it.
     */
    val adVendorTypeName: String
        get() {
            // Checks each AdVenderType id in turn; a vendor type matching none of the three yields
            // "unknown".
            return when {
                adVendorType == AdVenderType.TT.typeId -> {
                    AdVenderType.TT.typeName
                }
                adVendorType == AdVenderType.QQ.typeId -> {
                    AdVenderType.QQ.typeName
                }
                adVendorType == AdVenderType.ONEWAY.typeId -> {
                    AdVenderType.ONEWAY.typeName
                }
                else -> {
                    "unknown"
                }
            }
        }
}
