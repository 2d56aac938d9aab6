/*
 * Describes a drink type with its volume coefficient, icon and name resource keys, and flags
 * stored as 0/1 ints behind Boolean accessors. It is parceled field by field and offers two preset
 * instances, a water default and a setting entry.
 */
package com.ixvorix.waterduo.data.bean

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.roundToInt

data class DrinkType(
    val id: Int,
    val type: String,
    var coefficient: Float,
    val alcoholCoefficient: Float,
    var iconRes: String,
    var iconSvgRes: String,
    private val nameRes: String,
    private var selectable: Int,
    private var selected: Int,
    private val customized: Int,
    var customizedName: String,
    private var locked: Int
) : Parcelable {
    /**
     * Scales a volume by the coefficient and rounds to the nearest int, so 200 at a coefficient of
     * 0.9 gives 180, while the setting entry's 0 gives 0.
     */
    fun transformActualVolume(volume: Float): Int = (volume * coefficient).roundToInt()

    /**
     * Only a stored value of 1 counts as true, and any other int reads as false.
     */
    fun isSelectable(): Boolean = selectable == 1

    fun isSelected(): Boolean = selected == 1

    fun isCustomized(): Boolean = customized == 1

    fun isLocked(): Boolean = locked == 1

    fun setSelectable(select: Boolean) {
        selectable = if (select) 1 else 0
    }

    fun setSelected(select: Boolean) {
        selected = if (select) 1 else 0
    }

    fun setLocked(lock: Boolean) {
        locked = if (lock) 1 else 0
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in CREATOR exactly, since a Parcel keeps no
     * field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(type)
        parcel.writeFloat(coefficient)
        parcel.writeFloat(alcoholCoefficient)
        parcel.writeString(iconRes)
        parcel.writeString(iconSvgRes)
        parcel.writeString(nameRes)
        parcel.writeInt(selectable)
        parcel.writeInt(selected)
        parcel.writeInt(customized)
        parcel.writeString(customizedName)
        parcel.writeInt(locked)
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<DrinkType> = object : Parcelable.Creator<DrinkType> {
            // Each string read is forced non-null with !!, so a null string in the parcel throws
            // here.
            override fun createFromParcel(parcel: Parcel): DrinkType {
                return DrinkType(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<DrinkType?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * The fallback type has id 0 and a coefficient of 1, so volumes pass through changed only
         * by rounding.
         */
        val default: DrinkType = DrinkType(
                0,
                "water",
                1F,
                0F,
                "ic_drink_type_water",
                "svg_drink_type_water",
                "drink_type_water",
                1,
                0,
                0,
                "",
                0)

        /**
         * Uses id -1 and a coefficient of 0, so any volume it converts becomes 0.
         */
        val setting: DrinkType = DrinkType(
                -1,
                "setting",
                0F,
                0F,
                "ic_drink_type_setting",
                "svg_drink_type_setting",
                "drink_type_setting",
                1,
                0,
                0,
                "",
                0)
    }
}
