/*
 * Callbacks a video ad sends while it is shown, covering display, clicks, closing, failure and
 * playback completion.
 */
package com.prinotec.cnadunion.adtype.video

interface HBVideoAdListener {
    /**
     * 广告内容展示
     */
    fun onAdViewed()
    /**
     * 点击
     */
    fun onAdClicked()

    /**
     * 广告关闭
     */
    fun onAdClose()

    /**
     * 广告失败
     */
    fun onAdFailed(message: String)

    /**
     * 视频播放完成
     */
    fun onVideoComplete()
}
