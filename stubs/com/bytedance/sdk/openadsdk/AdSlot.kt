// Stand-in for the Pangle (TT) ad SDK (com.bytedance.sdk.openadsdk): the ad request description.
package com.bytedance.sdk.openadsdk

class AdSlot private constructor() {
    internal var codeId: String? = null
    internal var adCount = 1
    internal var width = 0f
    internal var height = 0f
    internal var rewardName: String? = null
    internal var rewardAmount = 0

    class Builder {
        private val slot = AdSlot()
        fun setCodeId(codeId: String?) = apply { slot.codeId = codeId }
        /**
         * This setter and those for orientation, user id and image size drop their argument here,
         * while Pangle's builder keeps them on the slot.
         */
        fun setSupportDeepLink(support: Boolean) = this
        fun setAdCount(count: Int) = apply { slot.adCount = count }
        fun setOrientation(orientation: Int) = this
        fun setExpressViewAcceptedSize(width: Float, height: Float) = apply { slot.width = width; slot.height = height }
        fun setUserID(userId: String?) = this
        fun setImageAcceptedSize(width: Int, height: Int) = this
        fun setRewardName(name: String?) = apply { slot.rewardName = name }
        fun setRewardAmount(amount: Int) = apply { slot.rewardAmount = amount }
        fun build() = slot
    }
}
