/*
 * Gson-mapped vendor settings holding only the app id from the "app_id" key.
 */
package com.prinotec.cnadunion

import com.google.gson.annotations.SerializedName

data class AdVendorInfo(
    @SerializedName("app_id")
    val appId: String
)
