/*
 * Holds one profile row's text, separator flags and optional image marker.
 */
package com.ixvorix.waterduo.modules.me

data class PersonalInfoData(
    val title: String,
    val desc: String?,
    val showBottomLine: Boolean,
    val showBottomDivide: Boolean,
    var image: String? = null
)
