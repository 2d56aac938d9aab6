/*
 * Hosts the main screen: a four-page ViewPager kept in step with a bottom navigation bar, a splash
 * ad overlay, and the coin reward and ad flows that the pages call into. On creation it builds the
 * pages, starts a 5-second splash time-out, loads the splash ad, preloads an interstitial and
 * requests both the interstitial rates and the coin info from the server. Whichever comes first of
 * splash dismissal, splash load failure or time-out hides the overlay once, then runs the new-user
 * red packet check and the upgrade check. getCoins claims a task reward and picks the follow-up
 * dialog, and can chain showRewardVideoAd back into getCoins for a doubled reward. Interstitials
 * appear on tab switch and on back, each gated by a server-set percentage rolled per event.
 */
package com.ixvorix.waterduo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.gyf.barlibrary.ImmersionBar
import com.prinotec.cnadunion.AdStatusListener
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAd
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdListener
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnadunion.adtype.splash.HBSplashAd
import com.prinotec.cnadunion.adtype.splash.HBSplashAdListener
import com.prinotec.cnadunion.adtype.splash.HBSplashAdManager
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBHandler
import com.ixvorix.waterduo.common.AdEnableEvent
import com.ixvorix.waterduo.common.HuaweiFragmentChangedEvent
import com.ixvorix.waterduo.common.UserInfoChangedEvent
import com.ixvorix.waterduo.modules.earn.BadgeFragment
import com.ixvorix.waterduo.modules.earn.TaskId
import com.ixvorix.waterduo.modules.earn.TaskType
import com.ixvorix.waterduo.modules.home.GetCoinsLimitHelper
import com.ixvorix.waterduo.modules.home.HomeFragment
import com.ixvorix.waterduo.modules.home.alert.GetCoinsSuccessAlert
import com.ixvorix.waterduo.modules.home.alert.PolicyAlert
import com.ixvorix.waterduo.modules.home.alert.RedPacketAlert
import com.ixvorix.waterduo.modules.home.alert.RedPacketGotAlert
import com.ixvorix.waterduo.modules.luckdraw.GetFragmentSucceedAlert
import com.ixvorix.waterduo.modules.luckdraw.LuckDrawFragment
import com.ixvorix.waterduo.modules.me.MeFragment
import com.ixvorix.waterduo.modules.upgrade.UpgradeManager
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.RequestManager
import com.ixvorix.waterduo.request.ResultData
import com.ixvorix.waterduo.request.TaskRequestHelper
import com.ixvorix.waterduo.request.UserRequestHelper

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 首页
 */
class MainActivity : BaseActivity(), HBHandler.IHandler {

    /**
     * Keys, timings and tab names used by the activity; the TAB_ constants are the keys of
     * tabIndexPosition and the names that jumpToTab and getTabPosition accept.
     */
    companion object {
        private const val TAG = "MainActivity"

        /**
         * Both flags are read with a default of true and set to false right after, so each
         * matching launch event is logged only the first time the flag reads true.
         */
        private const val MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH =
            "MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH"
        private const val MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED =
            "MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED"

        /**
         * Milliseconds the splash overlay waits for an ad before the time-out message hides it.
         */
        private const val DURATION_SPLASH_AD_TIME_OUT = 5000
        /**
         * Message id for the splash time-out; handleMessage acts only on this value.
         */
        private const val MESSAGE_HIDE_SPLASH_AD_CONTAINER = 1000

        /**
         * Written as true once the new-user red packet reward is claimed; tryToFetchRedPackage
         * then returns before asking the server.
         */
        private const val MMKV_KEY_RED_PACKAGE_FETCHED = "MMKV_KEY_RED_PACKAGE_FETCHED"

        const val TAB_HOME = "TAB_HOME"
        const val TAB_BADGE = "TAB_BADGE"
        const val TAB_LUCK_DRAW = "TAB_LUCK_DRAW"
        /**
         * onCreate never gives TAB_VIDEO an index, so getTabPosition(TAB_VIDEO) falls back to 0.
         */
        const val TAB_VIDEO = "TAB_VIDEO"
        const val TAB_ME = "TAB_ME"
    }

    /**
     * Maps each TAB_ name to its page index, filled in onCreate in the order the fragments are
     * added: home 0, badge 1, luck draw 2, me 3.
     */
    private val tabIndexPosition = mutableMapOf<String, Int>()
    /**
     * The pages behind the adapter; getItem and getItemPosition read it by index, so its order
     * must match tabIndexPosition.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Delivers messages to handleMessage through HBHandler.IHandler and also runs the delayed
     * back-press reset; hideSplashAdContainer clears everything queued on it.
     */
    private val handler = HBHandler(this)

    /**
     * The loaded splash ad, shown inside splashAdContainer.
     */
    var splashAd: HBSplashAd? = null
    /**
     * The last interstitial shown; showInterstitialAd releases it before pointing this field at a
     * newly loaded one.
     */
    var interstitialAd: HBInterstitialAd? = null
    /**
     * Set when a splash ad loads before the time-out; handleMessage then ignores the time-out so
     * the playing ad is not cut short.
     */
    var splashAdHasLoaded = false
    /**
     * Guard that lets hideSplashAdContainer act only once and makes a splash ad that loads after
     * the overlay is hidden be dropped.
     */
    var splashAdContainerHided = false

    /**
     * Registered in onResume and unregistered in onPause, so it listens only between those two
     * calls.
     */
    private var receiver = HomeReceiver()

    // 再按一次返回键退出的标记
    private var backClicked = false

    /**
     * Percent chances, compared with a roll of 1 to 100, of showing an interstitial on tab switch,
     * on closing an alert and on back; they stay 0, which turns all three off, until
     * updateDisturbInterstitialAdsConfig fills them.
     */
    private var bottomSwitchInterstitialRate: Int = 0
    private var closeAlertInterstitialRate: Int = 0
    private var backInterstitialRate: Int = 0
    private var newerCountDownTimer: CountDownTimer? = null

    private var adStatusListener: AdStatusListener? = null

    /**
     * Order matters: the pages and adapter come first, then the listeners that read
     * tabIndexPosition, then the splash time-out, the ad loads and the server requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // Paired with unregister in onDestroy; onEvent receives UserInfoChangedEvent on the main
        // thread while registered.
        EventBus.getDefault().register(this)

        // Each page first looks for the fragment that FragmentPagerAdapter restored under its
        // "android:switcher:<pager id>:<index>" tag after recreation and only creates a new one
        // when none exists; using fragments.size as both the index and the tag suffix keeps the
        // two in step.
        tabIndexPosition[TAB_HOME] = fragments.size
        fragments.add(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}") ?: HomeFragment())

        tabIndexPosition[TAB_BADGE] = fragments.size
        fragments.add(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}") ?: BadgeFragment())

        // Removes the video item so the bar offers the same four destinations as the pages.
        bottomNavigationView.menu.removeItem(R.id.navigation_video)

        tabIndexPosition[TAB_LUCK_DRAW] = fragments.size
        fragments.add(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}") ?: LuckDrawFragment())

        tabIndexPosition[TAB_ME] = fragments.size
        fragments.add(supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:${fragments.size}") ?: MeFragment())

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED; the
        // other attached pages stop at STARTED.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            // Returns the instance already held in fragments rather than a new one, so the adapter
            // and onCreate's tag lookup refer to the same fragments.
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            // Returns the fragment's current index, or POSITION_NONE when it is no longer in
            // fragments, so notifyDataSetChanged would remove that page.
            override fun getItemPosition(`object`: Any): Int {
                if (`object` is Fragment) {
                    val position = fragments.indexOf(`object`)
                    return if (position == -1) {
                        PagerAdapter.POSITION_NONE
                    } else {
                        position
                    }
                }
                // Any other object gets the default answer, which PagerAdapter gives as
                // POSITION_UNCHANGED.
                return super.getItemPosition(`object`)
            }

            // The position, so the pager tags its fragments as onCreate looks them up again.
            override fun getItemId(position: Int) = position.toLong()
        }

        // With four pages, a limit of 3 keeps every page attached while the user switches tabs.
        viewPager.offscreenPageLimit = fragments.size - 1

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the bar in step when the page changes, for example through jumpToTab; the
            // branches are tested in order, so position 0 matches TAB_HOME before the TAB_VIDEO
            // fallback of 0 is reached.
            override fun onPageSelected(position: Int) {
                if (position == getTabPosition(TAB_HOME)) {
                    bottomNavigationView.selectedItemId = R.id.navigation_home
                } else if (position == getTabPosition(TAB_BADGE)) {
                    bottomNavigationView.selectedItemId = R.id.navigation_badge
                } else if (position == getTabPosition(TAB_LUCK_DRAW)) {
                    bottomNavigationView.selectedItemId = R.id.navigation_luck_draw
                } else if (position == getTabPosition(TAB_VIDEO)) {
                    bottomNavigationView.selectedItemId = R.id.navigation_video
                } else if (position == getTabPosition(TAB_ME)) {
                    bottomNavigationView.selectedItemId = R.id.navigation_me
                }
            }
        })

        // A null tint list lets the menu icons keep their own colors.
        bottomNavigationView.itemIconTintList = null
        // Moves the pager to the tapped tab, then may show an interstitial.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_home -> {
                    viewPager.currentItem = getTabPosition(TAB_HOME)
                }
                R.id.navigation_badge -> {
                    viewPager.currentItem = getTabPosition(TAB_BADGE)
                }
                R.id.navigation_luck_draw -> {
                    viewPager.currentItem = getTabPosition(TAB_LUCK_DRAW)
                }
                R.id.navigation_video -> {
                    viewPager.currentItem = getTabPosition(TAB_VIDEO)
                }
                R.id.navigation_me -> {
                    viewPager.currentItem = getTabPosition(TAB_ME)
                }
            }

            // Needs both the placement enabled and a roll within bottomSwitchInterstitialRate;
            // with a rate of 25 about one tap in four qualifies.
            if (HBInterstitialAdManager.isAdPlacementEnable("interstitial") && bottomSwitchInterstitialEnable()) {
                showInterstitialAd("interstitial")
            }

            // Returning true lets the bar mark the tapped item as selected.
            return@setOnNavigationItemSelectedListener true
        }

        // Shown on every creation until "MMKV_HAS_AGREED_POLICY" reads true; this class only reads
        // that flag.
        if (!HBMMKV.getBoolean("MMKV_HAS_AGREED_POLICY", false)) {
            showDialog(PolicyAlert(this))
        }

        // The splash ad leads to the red-packet check; the time-out message hides the container
        // with the same follow-up when no ad has loaded by then.
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_SPLASH_AD_CONTAINER, DURATION_SPLASH_AD_TIME_OUT.toLong())
        loadSplashAd { tryToFetchRedPackage() }

        // Loads the "interstitial" placement ahead of time; onBackPressed shows it only when
        // existValidAd finds a loaded ad.
        if (HBInterstitialAdManager.isAdPlacementEnable("interstitial")) {
            HBInterstitialAdManager.preloadAd(this, "interstitial")
        }

        // Fills the three interstitial rates; until the response arrives they stay 0.
        updateDisturbInterstitialAdsConfig()
        // Coins and rate load at the start too: the user info that the Application asked for may
        // have changed before this activity subscribed.
        requestCoinsInfo()

        // 第一次启动打点
        if (HBMMKV.getBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH, true)) {
            HBMMKV.putBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_LAUNCH, false)
            HBAnalytics.logEvent(this, "launch", "launch", "main")
        }
        // The listener is added only while ads are off. It turns the later enable into an
        // AdEnableEvent for subscribers. The reference is kept in adStatusListener, so onDestroy
        // can remove it.
        if (!HBAdConfigManager.adEnable) {
            val adStatusListener =
                object : AdStatusListener {
                    override fun onAdEnabled() {
                        Log.d(TAG, "onAdEnabled")
                        EventBus.getDefault().post(AdEnableEvent())
                    }
                }
            this.adStatusListener = adStatusListener
            HBAdConfigManager.adStatusListeners.add(adStatusListener)
        }

        // Debug builds show the ad config's ltvDay value on each creation.
        if (BuildConfig.DEBUG) {
            Toast.makeText(
                this,
                "ltvDay:${HBAdConfigManager.ltvDay}",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Offers the new-user red packet: the local flag skips the request entirely, and otherwise the
     * server's isFetched, read as 0 when missing, decides whether RedPacketAlert appears.
     */
    private fun tryToFetchRedPackage() {
        if (HBMMKV.getBoolean(MMKV_KEY_RED_PACKAGE_FETCHED, false)) {
            return
        }

        TaskRequestHelper.isRedPackageFetched(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val data = resultData.data as JSONObject
                val isFetched = data.optInt("isFetched", 0)

                if (isFetched == 0) {
                    val alert = RedPacketAlert(this@MainActivity)
                    // Tapping the alert claims NEWER_RED_PACKAGE; the flag is written only inside
                    // getCoins' listener, which runs only after a success code, so after a failed
                    // claim the alert can be offered again the next time this check runs.
                    alert.listener = {
                        getCoins(TaskType.NEWER_RED_PAPER, TaskId.NEWER_RED_PACKAGE, listener = {
                            HBMMKV.putBoolean(MMKV_KEY_RED_PACKAGE_FETCHED, true)
                        })
                    }

                    showDialog(alert)
                }
            }
        })
    }

    /**
     * Reads the three percent rates from the server response; a missing key reads as 0, which
     * turns that interstitial off.
     */
    fun updateDisturbInterstitialAdsConfig() {
        UserRequestHelper.getDisturbInterstitialAdsConfig(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                (resultData.data as JSONObject).run {
                    bottomSwitchInterstitialRate = optInt("bottom_navigation_switch")

                    closeAlertInterstitialRate = optInt("close_interstitial")

                    backInterstitialRate = optInt("back_to_launcher")
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Listens for system dialogs closing so HomeReceiver can log home presses; paired with
        // unregisterReceiver in onPause.
        registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

        // Light status bar text for this screen, applied again on every resume.
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // 第一次获取焦点打点
        if (hasFocus && HBMMKV.getBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED, true)) {
            HBMMKV.putBoolean(MMKV_MAIN_ACTIVITY_IS_FIRST_TIME_FOCUSED, false)
            HBAnalytics.logEvent(this, "launch", "launch", "focused")
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Matches the register call in onCreate so the bus no longer delivers events to this
        // instance.
        EventBus.getDefault().unregister(this)
        // Only set when ads were off at creation; removing it stops the config manager from
        // calling into a destroyed activity.
        adStatusListener?.let { HBAdConfigManager.adStatusListeners.remove(it) }

        newerCountDownTimer?.cancel()
    }

    /**
     * Unknown or unregistered tab names map to 0, the home page.
     */
    fun getTabPosition(tab: String) = tabIndexPosition[tab] ?: 0

    /**
     * Loads the splash ad and, on success, shows it in splashAdContainer; action is handed to
     * hideSplashAdContainer from the dismissal or load-failure path.
     */
    private fun loadSplashAd(action: (() -> Unit)?) {
        Log.d(TAG, "loadSplashAd")
        HBAnalytics.logEvent(this, "ad", Constants.adPlacementSplash, "load")
        HBSplashAdManager.loadAd(
            this,
            Constants.adPlacementSplash,
            object : HBAdLoadListener<HBSplashAd> {
                override fun onSucceed(ad: HBSplashAd) {
                    Log.d(TAG, "loadAd onSucceed")

                    // The time-out already hid the overlay, so an ad that loads late is not shown.
                    if (splashAdContainerHided) {
                        return
                    }

                    // Tells handleMessage to ignore the time-out while this ad plays.
                    splashAdHasLoaded = true

                    splashAd = ad
                    splashAd?.show(
                        splashAdContainer,
                        object : HBSplashAdListener {
                            override fun onAdViewed() {
                                Log.d(TAG, "onAdViewed")
                                HBAnalytics.logEvent(this@MainActivity,
                                    "ad_${ad.adInfo.adVendorTypeName}",
                                    Constants.adPlacementSplash,
                                    "viewed")
                                HBAnalytics.logEvent(this@MainActivity,
                                    "ad",
                                    Constants.adPlacementSplash,
                                    "viewed")
                            }

                            override fun onAdClicked() {
                                Log.d(TAG, "onAdClicked")
                                HBAnalytics.logEvent(this@MainActivity,
                                    "ad_${ad.adInfo.adVendorTypeName}",
                                    Constants.adPlacementSplash,
                                    "clicked")
                                HBAnalytics.logEvent(this@MainActivity,
                                    "ad",
                                    Constants.adPlacementSplash,
                                    "clicked")
                            }

                            // Each dismissal type logs under both a vendor-specific and a generic
                            // event name, then hides the overlay and runs action.
                            override fun onAdDismissed(
                                dismissedType: HBSplashAdListener.DismissedType,
                                message: String
                            ) {
                                when (dismissedType) {
                                    HBSplashAdListener.DismissedType.SKIP -> {
                                        Log.d(TAG, "onAdSkip")
                                        HBAnalytics.logEvent(this@MainActivity,
                                            "ad_${ad.adInfo.adVendorTypeName}",
                                            Constants.adPlacementSplash,
                                            "skipped")
                                        HBAnalytics.logEvent(this@MainActivity,
                                            "ad",
                                            Constants.adPlacementSplash,
                                            "skipped")
                                    }

                                    HBSplashAdListener.DismissedType.TIME_OVER -> {
                                        Log.d(TAG, "onAdTimeOver")
                                        HBAnalytics.logEvent(this@MainActivity,
                                            "ad_${ad.adInfo.adVendorTypeName}",
                                            Constants.adPlacementSplash,
                                            "time_over")
                                        HBAnalytics.logEvent(this@MainActivity,
                                            "ad",
                                            Constants.adPlacementSplash,
                                            "time_over")
                                    }

                                    else -> {
                                        Log.d(TAG, "message: $message")
                                        HBAnalytics.logEvent(this@MainActivity,
                                            "ad_${ad.adInfo.adVendorTypeName}",
                                            Constants.adPlacementSplash,
                                            "dismissed_other")
                                        HBAnalytics.logEvent(this@MainActivity,
                                            "ad",
                                            Constants.adPlacementSplash,
                                            "dismissed_other")
                                    }
                                }

                                hideSplashAdContainer(action)
                            }
                        })
                }

                // A load failure hides the overlay at once, which also cancels the pending
                // time-out message.
                override fun onFailed(message: String) {
                    Log.d(TAG, "loadAd onFailed adPlacement: message: $message")
                    hideSplashAdContainer(action)
                }
            })
    }

    /**
     * Reached from splash dismissal, splash load failure or the time-out; the flag makes only the
     * first call act, so action and the upgrade check run at most once.
     */
    fun hideSplashAdContainer(action: (() -> Unit)?) {
        if (splashAdContainerHided) {
            return
        }

        splashAdContainerHided = true
        // Drops the pending time-out message, and with it any other queued message or runnable on
        // this handler, such as the back-press reset.
        handler.removeCallbacksAndMessages(null)

        // Fades the overlay from opaque to transparent over 300 ms; only when the animation ends
        // is it set GONE, after which action and UpgradeManager.checkUpgrade run.
        val valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        valueAnimator.addUpdateListener {
            splashAdContainer.alpha = it.animatedValue as Float
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                splashAdContainer.visibility = View.GONE
                action?.invoke()
                UpgradeManager.checkUpgrade(this@MainActivity)
            }
        })
        valueAnimator.duration = 300
        valueAnimator.start()
    }

    /**
     * Claims a task reward from the server, sending the Boolean options as 1 or 0, stores the
     * returned coin total and chooses one follow-up dialog. listener receives incr_coins after a
     * success code, on both the fragment path and the coins path.
     */
    fun getCoins(
        taskType: TaskType,
        taskId: TaskId,
        isDoubleCoinsRequest: Boolean = false,
        position: Int? = null,
        day: Int? = null,
        steps: Int? = null,
        packageName: String? = null,
        isMusicRedPackage: Boolean = false,
        listener: ((coins: Int) -> Unit)? = null
    ) {
        TaskRequestHelper.getCustomTaskDoneCoins(
            taskType.value, taskId.value,
            if (isDoubleCoinsRequest) 1 else 0,
            position, day, steps, packageName, if (isMusicRedPackage) 1 else 0,
            object : BaseCallback() {
                override fun onResponseSucceed(resultData: ResultData) {
                    // A non-success code only shows the server's msg; the coin total is untouched
                    // and listener is not called.
                    if (resultData.code != RequestManager.REQUEST_SUCCESS_CODE) {
                        Toast.makeText(this@MainActivity, resultData.msg, Toast.LENGTH_LONG).show()
                        return
                    }

                    val jsonObject = resultData.data as JSONObject

                    // The server's total replaces the local count; a missing coins key reads as 0.
                    UserInfoManager.coins = jsonObject.optInt("coins", 0);

                    val incrCoins = jsonObject.optInt("incr_coins", 0)

                    val fragment = jsonObject.optString("fragment", "");

                    // Any fragment value other than empty or "0" shows the fragment dialog, whose
                    // button jumps to the luck draw tab, and returns early, so no coin dialog
                    // follows.
                    if (fragment.isNotEmpty() && fragment != "0") {
                        showDialog(
                            GetFragmentSucceedAlert(this@MainActivity, fragment, "去抽奖") {
                                viewPager.currentItem = getTabPosition(TAB_LUCK_DRAW)
                                bottomNavigationView.selectedItemId = R.id.navigation_luck_draw
                            }.apply {
                                ownerActivity = this@MainActivity
                            }
                        )

                        listener?.invoke(incrCoins)

                        EventBus.getDefault().post(HuaweiFragmentChangedEvent())

                        return
                    }

                    when (taskId) {
                        // New-user red packet: an interstitial plus RedPacketGotAlert, whose
                        // action plays the red-package reward video with an empty follow-up.
                        TaskId.NEWER_RED_PACKAGE -> {
                            showInterstitialAd("red_package_interstitial")
                            RedPacketGotAlert(this@MainActivity, incrCoins).apply {
                                this.listener = {
                                    if (HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRedPackageRewardVideo)
                                    ) {
                                        showRewardVideoAd({}, Constants.adPlacementRedPackageRewardVideo)
                                    }
                                }
                            }.show()
                        }
                        else -> {
                            // is_double and isShowVideo count only when they are exactly 1;
                            // missing keys read as 0.
                            val enableDoubleCoins = jsonObject.optInt("is_double") == 1;

                            val enableShowVideo = jsonObject.optInt("isShowVideo") == 1;
                            val coinsMultiple = jsonObject.optString("coinsMultiple");

                            val isShowDoubleButton: Boolean

                            // The double button shows only when the server allows it and this call
                            // is not already a doubled one; e.g. a first claim with is_double 1
                            // shows it, its video leads to a call with isDoubleCoinsRequest true,
                            // and that dialog has no button, so doubling cannot repeat.
                            isShowDoubleButton = enableDoubleCoins && !isDoubleCoinsRequest

                            val alert =
                                GetCoinsSuccessAlert(
                                    this@MainActivity,
                                    incrCoins,
                                    isShowDoubleButton,
                                    coinsMultiple
                                )

                            alert.apply {
                                if (isShowDoubleButton) {
                                    // However the reward video ends, its follow-up asks getCoins
                                    // again with isDoubleCoinsRequest true.
                                    setDoubleCoinButtonClickedListener {
                                        showRewardVideoAd({
                                            getCoins(
                                                taskType,
                                                taskId,
                                                isDoubleCoinsRequest = true,
                                                position,
                                                day,
                                                steps
                                            )
                                        })
                                    }
                                }

                                // When the server sets isShowVideo and the frequency placement is
                                // enabled, closing the dialog also plays a video followed by the
                                // same doubled request.
                                if (enableShowVideo && HBRewardVideoAdManager.isAdPlacementEnable(
                                        "frequency_reward_video"
                                    )
                                ) {
                                    setCloseButtonClickedListener {
                                        showRewardVideoAd({
                                            getCoins(
                                                taskType,
                                                taskId,
                                                isDoubleCoinsRequest = true,
                                                position,
                                                day,
                                                steps
                                            )
                                        }, "frequency_reward_video")
                                    }
                                }

                                ownerActivity = this@MainActivity

                                showDialog(this)
                            }
                        }
                    }

                    listener?.invoke(incrCoins)
                }
            }
        )
    }

    /**
     * Shows a loading toast, loads the placement and plays it; verifyListener runs when the ad
     * closes, when it fails to show or when it fails to load, so the caller's follow-up runs even
     * without a verified reward. Each of those paths preloads the placement again.
     */
    fun showRewardVideoAd(verifyListener: (() -> Unit), adPlacement: String = Constants.adPlacementRewardVideo) {
        Toast.makeText(
            this,
            "奖励视频加载中，请稍等~",
            Toast.LENGTH_SHORT
        ).show()
        HBAnalytics.logEvent(this, "ad", adPlacement, "load")
        // Local to each call and set only by onRewardVerify; it decides whether closing shows the
        // "watch fully" toast, not whether verifyListener runs.
        var verified = false
        HBRewardVideoAdManager.loadAd(
            this,
            adPlacement,
            object : HBAdLoadListener<HBRewardVideoAd> {
                override fun onSucceed(ad: HBRewardVideoAd) {
                    Log.d(TAG, "RewardVideo onAdLoad")
                    ad.show(object : HBRewardVideoAdListener {
                        override fun onAdViewed() {
                            Log.d(TAG, "RewardVideo onAdViewed")
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "viewed"
                            )
                            HBAnalytics.logEvent(this@MainActivity, "ad", adPlacement, "viewed")
                        }

                        override fun onAdClicked() {
                            Log.d(TAG, "RewardVideo onAdClicked")
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "clicked"
                            )
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad",
                                adPlacement,
                                "clicked"
                            )
                        }

                        override fun onVideoComplete() {
                            Log.d(TAG, "RewardVideo onVideoComplete")
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "completed"
                            )
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad",
                                adPlacement,
                                "completed"
                            )
                        }

                        override fun onRewardVerify() {
                            Log.d(TAG, "RewardVideo onRewardVerify")
                            verified = true
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "reward_verify"
                            )
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad",
                                adPlacement,
                                "reward_verify"
                            )
                        }

                        override fun onAdClose() {
                            Log.d(TAG, "RewardVideo onAdClose")

                            if (!verified) {
                                Toast.makeText(
                                    this@MainActivity,
                                    "观看完整的视频才能获得全部奖励哦~",
                                    Toast.LENGTH_LONG
                                ).show()
                            }

                            // Called whether or not the reward was verified.
                            verifyListener()

                            HBRewardVideoAdManager.preloadAd(
                                this@MainActivity,
                                adPlacement
                            )

                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "closed"
                            )
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad",
                                adPlacement,
                                "closed"
                            )
                        }

                        override fun onAdFailed(message: String) {
                            Log.d(TAG, "RewardVideo onAdFailed message:$message")
                            Toast.makeText(
                                this@MainActivity,
                                "视频播放失败，请稍后重试~",
                                Toast.LENGTH_LONG
                            ).show()

                            verifyListener()

                            HBRewardVideoAdManager.preloadAd(
                                this@MainActivity,
                                adPlacement
                            )

                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "error"
                            )
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad",
                                adPlacement,
                                "error"
                            )
                        }
                    }, this@MainActivity)
                }

                override fun onFailed(message: String) {
                    Log.d(TAG, "RewardVideo onFailed message:$message")
                    Toast.makeText(
                        this@MainActivity,
                        "视频播放失败，请稍后重试~",
                        Toast.LENGTH_LONG
                    ).show()

                    verifyListener()

                    HBRewardVideoAdManager.preloadAd(
                        this@MainActivity,
                        adPlacement
                    )

                    HBAnalytics.logEvent(
                        this@MainActivity,
                        "ad",
                        adPlacement,
                        "error"
                    )
                }
            })
    }

    /**
     * Loads and shows an interstitial; closeListener runs when it closes, failedListener when it
     * fails to show or to load. Closing and load failure both preload the placement again.
     */
    fun showInterstitialAd(
        adPlacement: String,
        closeListener: (() -> Unit)? = null,
        failedListener: (() -> Unit)? = null
    ) {
        HBAnalytics.logEvent(this, "ad", adPlacement, "load")
        HBInterstitialAdManager.loadAd(
            this,
            adPlacement,
            object : HBAdLoadListener<HBInterstitialAd> {
                override fun onSucceed(ad: HBInterstitialAd) {
                    // Releases the previously shown ad before the field points at the new one.
                    interstitialAd?.run {
                        release()
                    }

                    interstitialAd = ad
                    interstitialAd?.show(object :
                        HBInterstitialAdListener {
                        override fun onAdViewed() {
                            Log.d(TAG, "onAdViewed")
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "viewed"
                            )
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad",
                                adPlacement,
                                "viewed"
                            )
                        }

                        override fun onAdClicked() {
                            Log.d(TAG, "onAdClicked")
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "clicked"
                            )
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad",
                                adPlacement,
                                "clicked"
                            )
                        }

                        override fun onAdClosed() {
                            Log.d(TAG, "onAdClosed")
                            HBInterstitialAdManager.preloadAd(
                                this@MainActivity,
                                adPlacement
                            )

                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "closed"
                            )
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad",
                                adPlacement,
                                "closed"
                            )

                            closeListener?.invoke()
                        }

                        override fun onAdFailed(message: String) {
                            Log.d(TAG, "ad show onFailed message: $message")
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad_${ad.adInfo.adVendorTypeName}",
                                adPlacement,
                                "failed"
                            )
                            HBAnalytics.logEvent(
                                this@MainActivity,
                                "ad",
                                adPlacement,
                                "failed"
                            )

                            failedListener?.invoke()
                        }
                    }, this@MainActivity)
                }

                override fun onFailed(message: String) {
                    Log.d(TAG, "loadAd onFailed adPlacement: $adPlacement, message: $message")
                    HBInterstitialAdManager.preloadAd(
                        this@MainActivity,
                        adPlacement
                    )
                    HBAnalytics.logEvent(
                        this@MainActivity,
                        "ad",
                        adPlacement,
                        "failed"
                    )

                    failedListener?.invoke()
                }
            }
        )
    }

    /**
     * Loads rate, coins, step rate and the random coin limit into their holders; a missing rate or
     * limit becomes Int.MAX_VALUE and missing coins become 0.
     */
    fun requestCoinsInfo() {
        TaskRequestHelper.getCoinsInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                val jsonObject = resultData.data as JSONObject

                UserInfoManager.rate = jsonObject.optInt("rate", Int.MAX_VALUE)
                UserInfoManager.coins = jsonObject.optInt("coins", 0)
                UserInfoManager.stepToCoinsRate =
                    jsonObject.optString("stepToCoinsRate", "10000.0").toDouble()

                GetCoinsLimitHelper.limitedRandomCoins = jsonObject.optInt("limitedRandomCoins", Int.MAX_VALUE)

                jsonObject.optInt("dotThreeCashFullSeconds")
                jsonObject.optInt("dotThreeCashRemainingSeconds")

                newerCountDownTimer?.cancel()
            }
        })
    }

    /**
     * Back may first show an interstitial and finish once it closes or fails; otherwise the
     * activity needs two presses within 3 seconds to leave.
     */
    override fun onBackPressed() {
        if (HBInterstitialAdManager.isAdPlacementEnable("interstitial") && backInterstitialEnable()) {
            HBAnalytics.logEvent(this, "ad", "interstitial", "load")

            // Only an already loaded ad is shown here; without one the placement is preloaded and
            // back falls through to the two-press rule.
            if (HBInterstitialAdManager.existValidAd("interstitial")) {
                showInterstitialAd(
                    "interstitial",
                    { finish() },
                    { finish() }
                )

                return
            } else {
                HBInterstitialAdManager.preloadAd(this, "interstitial")
            }
        }

        // The first press arms backClicked and posts its reset after 3000 ms; a second press
        // before then calls super. Example: presses at 0 s and 2 s leave the activity, while
        // presses at 0 s and 4 s only arm it again.
        if (!backClicked) {
            backClicked = true
            handler.postDelayed({
                backClicked = false
            }, 3000)
            Toast.makeText(this@MainActivity, "再按一次退出程序", Toast.LENGTH_LONG).show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only the splash time-out is handled; once a splash ad has loaded it is ignored, so the ad's
     * own dismissal hides the overlay.
     */
    override fun handleMessage(message: Message) {
        if (splashAdHasLoaded) {
            return
        }

        when (message.what) {
            // Same follow-up as the splash path: the red packet check runs after the fade.
            MESSAGE_HIDE_SPLASH_AD_CONTAINER -> hideSplashAdContainer {
                tryToFetchRedPackage()
            }

            else -> {

            }
        }
    }

    /**
     * (1..100).random() gives 1 to 100 inclusive, so the test passes with chance rate/100: rate 0
     * never, 30 about 30%, 100 or more always; the next two checks work the same way.
     */
    private fun bottomSwitchInterstitialEnable() =
        (1..100).random() <= bottomSwitchInterstitialRate

    fun closeAlertInterstitialEnable() = (1..100).random() <= closeAlertInterstitialRate

    private fun backInterstitialEnable() = (1..100).random() <= backInterstitialRate

    /**
     * Moves the pager; onPageSelected then updates the bottom bar to match.
     */
    fun jumpToTab(tabName: String) {
        viewPager.currentItem = getTabPosition(tabName)
    }

    /**
     * Reloads coin info on the main thread for each UserInfoChangedEvent posted while this
     * activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        requestCoinsInfo()
    }

    /**
     * Logs an event when ACTION_CLOSE_SYSTEM_DIALOGS arrives with the reason extra "homekey";
     * other reasons, a missing extra or a null context log nothing.
     */
    private class HomeReceiver : BroadcastReceiver() {

        companion object {
            const val SYSTEM_DIALOG_REASON_KEY = "reason"
            const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)?.run {
                    if (this == SYSTEM_DIALOG_REASON_HOME_KEY) {
                        context?.run {
                            HBAnalytics.logEvent(this, "main", "home_clicked")
                        }
                    }
                }
            }
        }
    }
}
