/*
 * Holds one row's kind, image resource, title, optional description and switch and divider flags.
 */
package com.ixvorix.waterduo.modules.me

data class MeData(
    val type: MeDataType,
    val imageResource: Int,
    val title: String,
    val desc: String? = null,
    val showSwitchCheck: Boolean = false,
    var checked: Boolean = false,
    val showDivider: Boolean = true
)
