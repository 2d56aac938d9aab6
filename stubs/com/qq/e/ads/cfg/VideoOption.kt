// Stand-in for the Tencent GDT ad SDK (com.qq.e): video options, unused as there is no player.
package com.qq.e.ads.cfg

class VideoOption private constructor() {
    class Builder {
        fun setAutoPlayPolicy(policy: Int) = this
        fun setAutoPlayMuted(muted: Boolean) = this
        fun setDetailPageMuted(muted: Boolean) = this
        fun build() = VideoOption()
    }
}
