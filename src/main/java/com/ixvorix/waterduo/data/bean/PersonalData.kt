/*
 * Plain mutable holder for the user's gender, weight, drink target and daily times.
 */
package com.ixvorix.waterduo.data.bean

data class PersonalData(
    var gender: Int,
    var weight: Float,
    var drinkTarget: Float,
    var wakeUpTime: Long,
    var bedTime: Long
)
