/*
 * Holds the app and WeChat ids, the ad placement names, and two switches stored in HBMMKV. Both
 * switches read as on until they are first set.
 */
package com.ixvorix.waterduo

import com.prinotec.cnframework.mmkv.HBMMKV

object Constants {

    const val appId = "10026"
    const val wxAppId = "wx5f2a8e1c9b3d7a46"

    // Placement names of the ad config (assets/ad_config.json and the ad server).
    const val adPlacementSplash = "splash"
    const val adPlacementRewardVideo = "reward_video"
    const val adPlacementRedPackageRewardVideo = "red_package_reward_video"

    /**
     * Keys under which the switches are saved; renaming one loses any value already stored.
     */
    private const val MMKV_PUNCH_IN_VOICE_ENABLE = "MMKV_PUNCH_IN_VOICE_ENABLE"
    private const val MMKV_DRINK_REMIND_ENABLE = "MMKV_DRINK_REMIND_ENABLE"

    /**
     * Each get and set goes straight to HBMMKV, so no copy is kept in memory and a change is seen
     * at once by every reader.
     */
    var punchInVoiceEnable: Boolean
        get() = HBMMKV.getBoolean(MMKV_PUNCH_IN_VOICE_ENABLE, true)
        set(value) = HBMMKV.putBoolean(MMKV_PUNCH_IN_VOICE_ENABLE, value)

    var drinkRemindEnable: Boolean
        get() = HBMMKV.getBoolean(MMKV_DRINK_REMIND_ENABLE, true)
        set(value) = HBMMKV.putBoolean(MMKV_DRINK_REMIND_ENABLE, value)
}
