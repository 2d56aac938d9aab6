/*
 * Holds one day's total drink volume against its target, passes it between Android components as a
 * Parcel, and sorts by date.
 */
package com.ixvorix.waterduo.data.bean

import android.os.Parcel
import android.os.Parcelable

class DrinkHistory(
    var totalDrinkVolume: Float,
    var targetDrinkVolume: Float,
    var date: Long,
    var wakeUpTime: Long,
    var dailyDrinkCount: Int
) : Parcelable, Comparable<DrinkHistory> {
    /**
     * Reads the fields in exactly the order writeToParcel writes them (two floats, two longs, an
     * int), since reordering either side would shift every value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(totalDrinkVolume)
        parcel.writeFloat(targetDrinkVolume)
        parcel.writeLong(date)
        parcel.writeLong(wakeUpTime)
        parcel.writeInt(dailyDrinkCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Orders by date ascending, so sorting a list puts the oldest day first; two entries with
     * equal dates compare as 0.
     */
    override fun compareTo(other: DrinkHistory): Int =
        if (date > other.date) 1 else if (date == other.date) 0 else -1

    companion object CREATOR : Parcelable.Creator<DrinkHistory> {
        override fun createFromParcel(parcel: Parcel): DrinkHistory =
            DrinkHistory(parcel)

        override fun newArray(size: Int): Array<DrinkHistory?> =
            arrayOfNulls(size)
    }
}
