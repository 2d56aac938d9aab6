package com.ixvorix.waterduo.data.bean

import android.os.Parcel
import android.os.Parcelable
import com.ixvorix.waterduo.data.DrinkSettingData
import com.prinotec.cnframework.HBApplication

data class DrinkRecord(
    var id: Long,
    var drinkTime: Long,
    var drinkVolume: Float,
    var drinkTypeId: Int
) : Parcelable, Comparable<DrinkRecord> {
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readInt())

    /**
     * This is not a constructor property, so it is never parceled. It is the user's drink type
     * with drinkTypeId, or DrinkType.default when the user's list has no such id.
     */
    val drinkType: DrinkType
        get() = DrinkSettingData.getUserDrinkTypeList(HBApplication.context).firstOrNull { it.id == drinkTypeId }
            ?: DrinkType.default

    /**
     * With the default coefficient of 1, a drinkVolume of 250.4 gives 250; tea at 0.9 turns 200
     * into 180.
     */
    fun getActualVolume(): Int = drinkType.transformActualVolume(drinkVolume)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(drinkTime)
        parcel.writeFloat(drinkVolume)
        parcel.writeInt(drinkTypeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Orders by drinkTime only. Records at the same time compare as 0 even when equals says they
     * differ.
     */
    override fun compareTo(other: DrinkRecord): Int =
        if (drinkTime > other.drinkTime) 1 else if (drinkTime == other.drinkTime) 0 else -1

    companion object CREATOR : Parcelable.Creator<DrinkRecord> {
        override fun createFromParcel(parcel: Parcel): DrinkRecord {
            return DrinkRecord(parcel)
        }

        override fun newArray(size: Int): Array<DrinkRecord?> {
            return arrayOfNulls(size)
        }
    }
}
