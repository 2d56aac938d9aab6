/*
 * One withdrawal option, and enable and isSelected can change after creation.
 */
package com.ixvorix.waterduo.modules.withdraw

data class WithdrawData(
    val money: String,
    val coins: String,
    val newerOnly: Boolean, // 仅限新用户参与
    var enable: Boolean,
    var isSelected: Boolean // 记录是否被选中
)
