/*
 * Holds one level's data; status 0 is passed, 1 is current, and any other value is upcoming.
 */
package com.ixvorix.waterduo.modules.home

data class BreakthroughInfo(
    val checkPoint: Int,
    var status: Int, // 0 已过关，1当前关卡，其余未到
    val coins: Int,
    val taskId: Int,
    val taskType: Int,
    val adType: Int,
    val vendorType: Int,
    val desc:String
)
