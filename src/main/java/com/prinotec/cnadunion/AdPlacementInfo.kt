/*
 * Gson-mapped ad placement holding its id, its type, a parallel-enable flag stored as an Int, and
 * its list of ads.
 */
package com.prinotec.cnadunion

import com.google.gson.annotations.SerializedName

data class AdPlacementInfo(
    @SerializedName("ad_placement_id")
    val adPlacementId: Int,
    @SerializedName("ad_placement_type")
    val adPlacementType: Int,
    @SerializedName("ad_parallel_enable")
    val adParallelEnable: Int,
    @SerializedName("ad_list")
    val adInfoList: List<AdInfo>
)
