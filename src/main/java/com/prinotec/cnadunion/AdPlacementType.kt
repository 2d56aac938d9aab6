/*
 * Six ad formats, each with a numeric id and a text name.
 */
package com.prinotec.cnadunion

/**
 * typeId is the config's ad_placement_type.
 */
enum class AdPlacementType(val typeId: Int, val typeName: String) {
    SPLASH(1, "splash"),
    VIDEO(2, "video"),
    REWARD_VIDEO(3, "reward_video"),
    INTERSTITIAL(4, "interstitial"),
    EXPRESS(5, "express"),
    BANNER(6, "banner")
}
