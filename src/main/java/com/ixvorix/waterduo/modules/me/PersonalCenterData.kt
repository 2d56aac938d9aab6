/*
 * Holds one personal-center row: its texts, separator flags and an optional image.
 */
package com.ixvorix.waterduo.modules.me

data class PersonalCenterData (
    val title: String,
    val desc: String,
    val showBottomLine: Boolean,
    val showBottomDivision: Boolean,
    var image: String? = null
)
