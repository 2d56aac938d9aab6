/*
 * Launches the app against the local server's ad endpoint and follows each ad format to its
 * effect. It checks the saved config, the app's callbacks, the "ad" events in
 * MobclickAgent.events, and the view and click reports the server records. server.adRates is set
 * before launch to decide how often a placement shows. waitUntil covers the asynchronous loading
 * of the config and the ads.
 */
package com.ixvorix.waterduo

import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixvorix.waterduo.modules.me.MeFragment
import com.prinotec.cnadunion.AdInfo
import com.prinotec.cnadunion.AdPlacementType
import com.prinotec.cnadunion.AdVenderType
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.advendor.oneway.HBOneWayAdHelper
import com.prinotec.cnadunion.advendor.oneway.HBOneWayRewardVideoAdLoader
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Ads (config, placements, interstitial, reward video, express, reports) and analytics. */
@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {

    @Test
    fun serverConfigIsKeptAndEnablesOnlyItsPlacements() {
        launch()
        // The fetched config is written under filesDir/goldenads. The wait needs the file to exist
        // and to be non-empty.
        val saved = File(RuntimeEnvironment.getApplication().filesDir, "goldenads/ad_config.json")
        waitUntil("ad server config saved") { saved.exists() && saved.length() > 0 }
        // The express placement id from the server must appear in the saved text.
        assertTrue(saved.readText().contains("qq_walk_me_bottom_express"))
        assertTrue(HBAdConfigManager.adEnable)
        // Placements are enabled by name. The interstitial is on, while an express name and an
        // unknown name are off for the interstitial manager.
        assertTrue(HBInterstitialAdManager.isAdPlacementEnable("interstitial"))
        assertFalse(HBInterstitialAdManager.isAdPlacementEnable("walk_me_bottom_express"))
        assertFalse(HBInterstitialAdManager.isAdPlacementEnable("no_such_placement"))
    }

    @Test
    fun rewardVideoCallbacksReachTheAppAndAnalytics() {
        val activity = launch()
        var rewarded = false
        // rewarded flips only once the ad reports the reward through this callback.
        activity.showRewardVideoAd({ rewarded = true })
        waitUntil("reward") { rewarded }
        // Each callback is logged as an "ad" event keyed by placement: reward_verify on reward and
        // closed on close.
        assertTrue(MobclickAgent.events.contains("ad" to hashMapOf(Constants.adPlacementRewardVideo to "reward_verify")))
        assertTrue(MobclickAgent.events.contains("ad" to hashMapOf(Constants.adPlacementRewardVideo to "closed")))
        // The not-fully-watched toast must not show after a verified reward.
        assertNotEquals("观看完整的视频才能获得全部奖励哦~", toast())
    }

    @Test
    fun oneWayRewardVideoLetsGoOfItsAdAndListenerOnceClosed() {
        val activity = launch()
        // The OneWay loader is used only after the helper reports it is set up.
        waitUntil("oneway set up") { HBOneWayAdHelper.inited }
        // The vendor and placement type fields come from the enums' typeIds.
        val adInfo = AdInfo("oneway_reward_video", 1, AdVenderType.ONEWAY.typeId, 1800, 0, 0, 2, AdPlacementType.REWARD_VIDEO.typeId)
        var closed = false
        // The ad is shown as soon as it loads; only onAdClose matters to the test.
        HBOneWayRewardVideoAdLoader(activity, "reward_video", adInfo).loadAd(object : HBAdLoadListener<HBRewardVideoAd> {
            override fun onSucceed(ad: HBRewardVideoAd) = ad.show(object : HBRewardVideoAdListener {
                override fun onRewardVerify() {}
                override fun onVideoComplete() {}
                override fun onAdViewed() {}
                override fun onAdClicked() {}
                override fun onAdClose() { closed = true }
                override fun onAdFailed(message: String) {}
            }, activity)
            override fun onFailed(message: String) {}
        }, null)
        waitUntil("closed") { closed }
        // Both static maps are keyed by adId and must drop the entry once the ad closes.
        assertFalse(HBOneWayRewardVideoAdLoader.owRewardedAds.containsKey(adInfo.adId))
        assertFalse(HBOneWayRewardVideoAdLoader.loadListeners.containsKey(adInfo.adId))
    }

    @Test
    fun backPressShowsTheCachedInterstitialAtTheServersRate() {
        // A rate of 100 for back_to_launcher makes this back press show the interstitial;
        // HomeJobsTest sets it to 0.
        server.adRates["back_to_launcher"] = 100
        val activity = launch()
        // The back press is tried only once an interstitial is cached.
        waitUntil("interstitial cached") { HBInterstitialAdManager.existValidAd("interstitial") }
        idle(1000)
        activity.onBackPressed()
        // Closing the ad finishes the activity, so a single back press exits.
        waitUntil("finished after the interstitial") { activity.isFinishing }
        assertTrue(MobclickAgent.events.contains("ad" to hashMapOf("interstitial" to "closed")))
        // The press-again-to-exit toast is not shown when the ad shows instead.
        assertNotEquals("再按一次退出程序", toast())
    }

    @Test
    fun meTabExpressAdIsShownAndItsViewAndClickReported() {
        val activity = launch()
        activity.jumpToTab(MainActivity.TAB_ME)
        // The Me fragment is picked from the activity's fragments by its type.
        val me = activity.supportFragmentManager.fragments.filterIsInstance<MeFragment>().first()
        val container = me.requireView().findViewById<FrameLayout>(R.id.adContainer)
        waitUntil("express ad shown") { container.childCount > 0 }
        // Showing the ad reports a view to the server under the express placement's ad_id.
        waitUntil("view reported") { server.adViews.any { it["ad_id"] == "qq_walk_me_bottom_express" } }
        ((container.getChildAt(0) as ViewGroup).getChildAt(0)).performClick()
        waitUntil("click reported") { server.adClicks.any { it["ad_id"] == "qq_walk_me_bottom_express" } }
        // Vendor type 2 is QQ in AdVenderType, and the click report carries it as text.
        assertEquals("2", server.adClicks.last()["ad_vendor_type"])
    }
}
