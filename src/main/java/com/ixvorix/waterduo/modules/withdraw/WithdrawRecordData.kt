/*
 * One history row, with every field already formatted for display.
 */
package com.ixvorix.waterduo.modules.withdraw

data class WithdrawRecordData(
    val title: String,
    val date: String,
    val money: String,
    val operation: String
) {
}
