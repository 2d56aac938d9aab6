/*
 * Holds one badge's type, two image resources, name and mutable claim status.
 */
package com.ixvorix.waterduo.modules.earn

data class BadgeData(
    val type: BadgeDataType,
    val badgeResource: Int,
    val fishResource: Int,
    val name: String,
    var status: Int
)
