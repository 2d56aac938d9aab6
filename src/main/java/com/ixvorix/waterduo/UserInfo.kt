/*
 * Holds a user's profile as Gson decodes it from JSON (the SerializedName values are the JSON
 * keys) and lets it travel between Android components as a Parcelable. writeToParcel writes all 17
 * fields in declaration order, and the Parcel constructor reads them back in exactly that order
 * and type sequence. Any field added, removed or reordered must change both lists together, or
 * every later value is read from the wrong position. CREATOR is what Android calls to rebuild
 * instances from a Parcel.
 */
package com.ixvorix.waterduo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The Kotlin property gender is stored under the JSON key "sex", and nickName under "nickname".
 */
data class UserInfo(
    @SerializedName("id") val id: Int,
    @SerializedName("weixin_id") var weixinId: String = "",
    @SerializedName("avatar") var avatar: String = "",
    @SerializedName("sex") var gender: Int = 0,
    @SerializedName("nickname") var nickName: String = "",
    @SerializedName("invitation_code") val invitationCode: String = "",
    @SerializedName("created_at") var createdDate: String = "",
    @SerializedName("updated_at") var updatedDate: String = "",
    @SerializedName("status") var status: Int = 0,
    @SerializedName("last_active_time") var lastActiveTime: String = "",
    @SerializedName("device_id") val deviceId: String = "",
    @SerializedName("app_id") val appId: Int = 1,
    @SerializedName("phone") var phone: String = "",
    @SerializedName("is_member") var isMember: Int = 0,
    @SerializedName("doubleCoinsModeEnable") var doubleCoinsModeEnable: Int = 0,
    @SerializedName("doubleCoinsModeSeconds") var doubleCoinsModeSeconds: Int = 0,
    @SerializedName("is_admin") var isAdmin: Int = 0,
) : Parcelable {
    /**
     * Reads follow the write order in writeToParcel; the !! on each readString relies on
     * writeToParcel never writing a null, since every string property here is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
    )

    /**
     * Ints and strings alternate exactly as the Parcel constructor expects; flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(weixinId)
        parcel.writeString(avatar)
        parcel.writeInt(gender)
        parcel.writeString(nickName)
        parcel.writeString(invitationCode)
        parcel.writeString(createdDate)
        parcel.writeString(updatedDate)
        parcel.writeInt(status)
        parcel.writeString(lastActiveTime)
        parcel.writeString(deviceId)
        parcel.writeInt(appId)
        parcel.writeString(phone)
        parcel.writeInt(isMember)
        parcel.writeInt(doubleCoinsModeEnable)
        parcel.writeInt(doubleCoinsModeSeconds)
        parcel.writeInt(isAdmin)
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        /**
         * The array starts as all nulls and is filled in by the caller.
         */
        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
