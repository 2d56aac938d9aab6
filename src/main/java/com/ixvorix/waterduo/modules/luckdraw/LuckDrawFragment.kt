/*
 * Runs a lucky-draw screen with eight prize slots, a scrolling line of winner names, a bottom ad
 * and a cool-down clock. onViewCreated wires the buttons, collects the slot views and fetches the
 * winner names and the draw state. getLuckDrawInfo fills the slots and puts the start area into
 * one of four states. Tapping start requests a reward and starts a spin in which handler messages
 * light the next slot every 100 ms. The server answer sets luckDrawPosition 1 s later, and the
 * spin stops when the lit slot equals it, then shows the reward dialog and refetches the state.
 * The handler queue, luckDrawPosition and the pending reward fields are shared by these steps, and
 * onDestroyView clears the messages, timer, animator and ad.
 */
package com.ixvorix.waterduo.modules.luckdraw

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.barlibrary.ImmersionBar
import com.prinotec.cnadunion.HBAdConfigManager
import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.HBAdParams
import com.prinotec.cnadunion.adtype.express.HBExpressAd
import com.prinotec.cnadunion.adtype.express.HBExpressAdListener
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.interstitial.HBInterstitialAdManager
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.utils.HBDisplayUtil
import com.prinotec.cnframework.utils.HBHandler
import com.ixvorix.waterduo.MainActivity
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.common.AdEnableEvent
import com.ixvorix.waterduo.common.HuaweiFragmentChangedEvent
import com.ixvorix.waterduo.common.UserInfoChangedEvent
import com.ixvorix.waterduo.common.view.SimpleAlert
import com.ixvorix.waterduo.modules.home.alert.GetCoinsSuccessAlert
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.LuckDrawRequestHelper
import com.ixvorix.waterduo.request.ResultData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Must be hosted by MainActivity, and receives its own handler messages through IHandler;
 * handleMessage below runs both the spin and the winner loop.
 */
class LuckDrawFragment : Fragment(), HBHandler.IHandler {
    companion object{
        /**
         * Each loop reposts its own code with its current index in obj, so hasMessages on the spin
         * code shows whether a spin is running.
         */
        const val MESSAGE_START_LUCK_DRAW_ANIM = 1024
        const val MESSAGE_START_LUCK_DRAW_WINNER_INFO_LOOP = 1025
        const val TAG = "LuckDrawFragment"
        /**
         * Delay between spin steps; with 8 slots one full lap takes 800 ms.
         */
        const val DURATION_LUCK_DRAW_ANIM = 100L
        /**
         * Each winner line stays 2 s, and the 500 ms switch animation runs within that time.
         */
        const val DURATION_LUCK_DRAW_WINNER_INFO_LOOP = 2000L
        /**
         * Values of the server's "type" field, used both for the reward answer and for each slot
         * in the draw list.
         */
        const val LUCK_DRAW_TYPE_COINS = 1
        const val LUCK_DRAW_TYPE_FRAGMENT = 2
    }

    /**
     * Set in onAttach; the cast there fails unless the host is MainActivity.
     */
    internal lateinit var activity: MainActivity
    /**
     * The bottom ad now shown; it is released before a replacement is kept, and in onDestroyView.
     */
    internal var expressAd: HBExpressAd? = null
    /**
     * Image and text of the eight slots in slot order, so getLuckDrawInfo writes list entry i into
     * index i.
     */
    internal val luckDrawImageViewList = mutableListOf<ImageView?>()
    internal val luckDrawTextViewList = mutableListOf<TextView?>()
    /**
     * Highlight overlays of the eight slots; the spin makes one of them visible at a time by
     * index.
     */
    private val selectedLuckDrawLayoutList = mutableListOf<View?>()
    /**
     * Winner lines for the scrolling ticker; the winner loop steps through them and wraps.
     */
    internal val luckDrawWinnerList = mutableListOf<String>()
    internal val luckDrawList = mutableListOf<LuckDrawData>()
    /**
     * Slot index, 0 to 7, at which the spin stops. It is -1 while no target is known, so no slot
     * matches; after a stop it keeps the stop slot, which the next spin starts from.
     */
    internal var luckDrawPosition = -1
    private var luckDrawButtonAnim: ValueAnimator? = null
    /**
     * Ticks the cool-down once a second; replaced in getLuckDrawInfo and cancelled in
     * onDestroyView.
     */
    internal var timer: CountDownTimer? = null
    /**
     * Seconds left in the cool-down, from the server's "seconds" and lowered by the timer.
     */
    internal var countDownTime = 0
    /**
     * Draws left, from the server's "lotteryCount"; it is only set from the server and never
     * counted down here.
     */
    internal var canLuckDrawCount = 0
    /**
     * Reward of the spin in progress: a non-zero incCoins or an incFragment other than "0" tells
     * the stop step which dialog to show, and both are reset at each stop.
     */
    internal var incCoins = 0
    internal var incFragment = "0"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as MainActivity
    }

    /**
     * Built with this fragment as its IHandler; its messages and delayed runnables are all cleared
     * in onDestroyView.
     */
    internal val handler = HBHandler(this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Paired with the unregister in onDestroyView, so each view lifetime registers once.
        EventBus.getDefault().register(this)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_luck_draw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The rules icon opens a dialog with the static rules layout.
        requireView().findViewById<ImageView>(R.id.rulesImageView)?.setOnClickListener {
            val alert = LuckDrawRulesAlert(activity)
            activity.showDialog(alert)
        }
        // The start button logs the tap before startLuckDraw decides whether a draw can run.
        requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout)
                ?.setOnClickListener {
                    HBAnalytics.logEvent(
                        activity,
                        "luck_draw_fragment",
                        "luck_draw_button_clicked"
                    )
                    startLuckDraw()
                }
        // This button withdraws nothing: it only shows an alert that not enough fragments have
        // been collected, and logs the tap.
        requireView().findViewById<TextView>(R.id.withdrawHuaweiButton)
                ?.setOnClickListener {
                    val alert = SimpleAlert(activity, "您的手机碎片还不够哦", "继续加油")
                    activity.showDialog(alert)
                    HBAnalytics.logEvent(
                        activity,
                        "luck_draw_fragment",
                        "withdraw_button_clicked"
                    )
                }

        // Fetches the winner lines once per view; on success the ticker shows the first line and
        // the winner loop moves it on every 2 s.
        LuckDrawRequestHelper.getLuckDrawWinnerInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // An answer that lands after the user left finds no view and is dropped.
                if (this@LuckDrawFragment.view == null) return
                // The data is read as a JSON array of strings, and Gson turns it into the list
                // that replaces any earlier lines.
                val jsonArray = resultData.data as JSONArray
                val winners = Gson().fromJson<List<String>>(
                    jsonArray.toString(),
                    object : TypeToken<List<String>>() {}.type
                )
                luckDrawWinnerList.clear()
                luckDrawWinnerList.addAll(winners)
                // With no winners the ticker stays empty and no loop starts, so handleMessage
                // never indexes an empty list.
                if (luckDrawWinnerList.isEmpty()) {
                    return
                }
                // The factory must be set before setText, because the switcher builds its two
                // child TextViews from it.
                requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)
                        ?.setFactory(object : ViewSwitcher.ViewFactory {
                            override fun makeView(): TextView {
                                val textView = TextView(activity)
                                textView.setTextColor(Color.WHITE)
                                textView.textSize = 10.66F
                                return textView
                            }
                        })
                requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)
                        ?.setText(luckDrawWinnerList.first())
                // The animations are built after the first text is set, and their slide distance
                // uses the switcher's height.
                createTextSwitcherAnimation()
                val msg = handler.obtainMessage()
                msg.what = MESSAGE_START_LUCK_DRAW_WINNER_INFO_LOOP
                // obj is the index of the line now shown, so the first loop step moves to index 1
                // after 2 s.
                msg.obj = 0
                handler.sendMessageDelayed(msg, DURATION_LUCK_DRAW_WINNER_INFO_LOOP)
            }
        })

        // The slot views are collected before getLuckDrawInfo, whose answer writes into those
        // lists.
        initLuckDrawList()
        getLuckDrawInfo()
        // The bottom ad and the interstitial load only when their placements are enabled; the
        // interstitial is only preloaded here.
        if (HBExpressAdManager.isAdPlacementEnable("luck_draw_bottom_express")) {
            loadExpressAd()
        }
        if (HBInterstitialAdManager.isAdPlacementEnable("interstitial")) {
            HBInterstitialAdManager.preloadAd(activity, "interstitial")
        }
    }

    private fun startLuckDraw() {
        // Any tap stops the button pulse; getLuckDrawInfo restarts it when the refreshed state
        // allows a draw or a video.
        stopLuckDrawButtonAnim()
        // A queued spin message means a spin is running, so the tap only shows an in-progress
        // toast.
        if (handler.hasMessages(MESSAGE_START_LUCK_DRAW_ANIM)) {
            Toast.makeText(activity, "抽奖进行中~", Toast.LENGTH_LONG).show()
            return
        }
        // With no draws left there are three outcomes. With ads off the toast says to come back
        // tomorrow. With the cool-down over a reward video plays, and once the server accepts it
        // with code 0 the state is refetched to show the new count. Otherwise a toast asks the
        // user to wait.
        if (canLuckDrawCount <= 0) {
            if (!HBAdConfigManager.adEnable) {
                Toast.makeText(activity, "明天再来抽奖吧~", Toast.LENGTH_LONG).show()
            } else if (countDownTime <= 0) {
                activity.showRewardVideoAd({
                    LuckDrawRequestHelper.luckDrawWatchVideo(object : BaseCallback() {
                        override fun onResponseSucceed(resultData: ResultData) {
                            if (resultData.code == 0) {
                                getLuckDrawInfo()
                            }
                        }
                    })
                })
            } else {
                Toast.makeText(activity, "抽奖倒计时中，过会再来试试手气吧~", Toast.LENGTH_LONG).show()
            }
            return
        }
        // The spin starts before the request so it shows at once, and it keeps cycling until the
        // answer sets luckDrawPosition.
        startLuckDrawAnim()
        LuckDrawRequestHelper.getLuckDrawReward(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // On an error code the toast shows the server message and slot 0 becomes the
                // target, so the spin halts there; no reward is pending, so no dialog follows.
                if (resultData.code != 0) {
                    Toast.makeText(activity, resultData.msg, Toast.LENGTH_SHORT).show()
                    luckDrawPosition = 0
                    return
                }
                // The reward values are stored at once and the target slot only after 1 s, so a
                // spin runs about ten 100 ms steps before it can stop.
                val jsonObject = resultData.data as JSONObject
                when (jsonObject.optInt("type")) {
                    LUCK_DRAW_TYPE_COINS -> {
                        // The balance in the answer replaces the stored coin count right away,
                        // before the spin ends.
                        UserInfoManager.coins = jsonObject.optInt("coins", 0)
                        incCoins = jsonObject.optInt("incrCoins", 0)
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                // The server's position counts from 1, so position 3 makes slot
                                // index 2 the target.
                                luckDrawPosition =
                                    jsonObject.optInt("position", -1) - 1
                            }
                        }, 1000)
                    }

                    LUCK_DRAW_TYPE_FRAGMENT -> {
                        // The fragment gain is kept as the string the server sends; "0" means no
                        // fragment reward.
                        incFragment = jsonObject.optString("incrFragment", "0")
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                luckDrawPosition =
                                    jsonObject.optInt("position", -1) - 1
                            }
                        }, 1000)
                    }
                }
            }

            // A failed request also stops the spin at slot 0 without a reward dialog.
            override fun onResponseFailed() {
                luckDrawPosition = 0
            }
        })
    }

    internal fun createTextSwitcherAnimation() {
        // Uses the laid-out height or, before layout, the height measured with unspecified
        // constraints through measure(0, 0).
        val height = requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.height ?: 0
        val switcherHeight = if (height > 0) {
            height
        } else {
            requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.measure(0, 0)
            requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)?.measuredHeight ?: 0
        }
        // The incoming text fades in while rising from one switcher height below into place. The
        // outgoing text fades out while rising one height above, so lines scroll upward. Both take
        // 500 ms.
        val inAnimationSet = AnimationSet(true)
        val outAnimationSet = AnimationSet(true)

        var alphaAnimation = AlphaAnimation(0F, 1F)
        var translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0F,
            Animation.ABSOLUTE, 0F,
            Animation.ABSOLUTE, switcherHeight.toFloat(),
            Animation.ABSOLUTE, 0F
        )
        inAnimationSet.addAnimation(alphaAnimation)
        inAnimationSet.addAnimation(translateAnimation)
        inAnimationSet.setDuration(500)

        alphaAnimation = AlphaAnimation(1F, 0F)
        translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0F,
            Animation.ABSOLUTE, 0F,
            Animation.ABSOLUTE, 0F,
            Animation.ABSOLUTE, -switcherHeight.toFloat()
        )
        outAnimationSet.addAnimation(alphaAnimation)
        outAnimationSet.addAnimation(translateAnimation)
        outAnimationSet.setDuration(500)

        requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)
                ?.setInAnimation(inAnimationSet)
        requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)
                ?.setOutAnimation(outAnimationSet)
    }

    override fun onResume() {
        super.onResume()
        // Sets dark status-bar icons each time the screen resumes, then logs a view.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
        HBAnalytics.logEvent(activity, "luck_draw_fragment", "viewed")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The EventBus registration, the queued spin and ticker messages, the delayed reward
        // runnables, the pulse animator, the ad and the timer all belong to this view, so each is
        // stopped here and none runs against a destroyed view.
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        stopLuckDrawButtonAnim()
        expressAd?.release()
        timer?.cancel()
    }

    private fun initLuckDrawList() {
        // Each list is cleared before it is filled, so a new view does not append to the old
        // view's entries; index i in each list is slot i+1 in the layout.
        selectedLuckDrawLayoutList.clear()
        selectedLuckDrawLayoutList.add(requireView().findViewById(R.id.luckDrawLayout1))
        selectedLuckDrawLayoutList.add(requireView().findViewById(R.id.luckDrawLayout2))
        selectedLuckDrawLayoutList.add(requireView().findViewById(R.id.luckDrawLayout3))
        selectedLuckDrawLayoutList.add(requireView().findViewById(R.id.luckDrawLayout4))
        selectedLuckDrawLayoutList.add(requireView().findViewById(R.id.luckDrawLayout5))
        selectedLuckDrawLayoutList.add(requireView().findViewById(R.id.luckDrawLayout6))
        selectedLuckDrawLayoutList.add(requireView().findViewById(R.id.luckDrawLayout7))
        selectedLuckDrawLayoutList.add(requireView().findViewById(R.id.luckDrawLayout8))
        luckDrawImageViewList.clear()
        luckDrawImageViewList.add(requireView().findViewById(R.id.luckDrawImageView1))
        luckDrawImageViewList.add(requireView().findViewById(R.id.luckDrawImageView2))
        luckDrawImageViewList.add(requireView().findViewById(R.id.luckDrawImageView3))
        luckDrawImageViewList.add(requireView().findViewById(R.id.luckDrawImageView4))
        luckDrawImageViewList.add(requireView().findViewById(R.id.luckDrawImageView5))
        luckDrawImageViewList.add(requireView().findViewById(R.id.luckDrawImageView6))
        luckDrawImageViewList.add(requireView().findViewById(R.id.luckDrawImageView7))
        luckDrawImageViewList.add(requireView().findViewById(R.id.luckDrawImageView8))
        luckDrawTextViewList.clear()
        luckDrawTextViewList.add(requireView().findViewById(R.id.luckDrawTextView1))
        luckDrawTextViewList.add(requireView().findViewById(R.id.luckDrawTextView2))
        luckDrawTextViewList.add(requireView().findViewById(R.id.luckDrawTextView3))
        luckDrawTextViewList.add(requireView().findViewById(R.id.luckDrawTextView4))
        luckDrawTextViewList.add(requireView().findViewById(R.id.luckDrawTextView5))
        luckDrawTextViewList.add(requireView().findViewById(R.id.luckDrawTextView6))
        luckDrawTextViewList.add(requireView().findViewById(R.id.luckDrawTextView7))
        luckDrawTextViewList.add(requireView().findViewById(R.id.luckDrawTextView8))
    }

    internal fun startLuckDrawButtonAnim() {
        // One cycle grows to 105 %, returns to 100 %, shrinks to 95 % and returns, all within 1 s.
        // It repeats until stopped. A pulse already running is stopped first, so only one runs.
        stopLuckDrawButtonAnim()
        luckDrawButtonAnim = ValueAnimator.ofFloat(1F, 1.05F, 1F, 0.95F, 1F)
        luckDrawButtonAnim?.interpolator = LinearInterpolator()
        // Each frame scales the start button's layout equally in both axes.
        luckDrawButtonAnim?.addUpdateListener {
            requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout)?.scaleX =
                    it.animatedValue as Float
            requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout)?.scaleY =
                    it.animatedValue as Float
        }
        luckDrawButtonAnim?.duration = 1000
        luckDrawButtonAnim?.repeatCount = ValueAnimator.INFINITE
        luckDrawButtonAnim?.repeatMode = ValueAnimator.RESTART
        luckDrawButtonAnim?.start()
    }

    internal fun stopLuckDrawButtonAnim() {
        // end() moves the animator to its final value, 1, which leaves the button at normal size;
        // clearing the field lets a later start build a fresh animator.
        luckDrawButtonAnim?.end()
        luckDrawButtonAnim = null
    }

    private fun startLuckDrawAnim() {
        // obj carries the slot the last spin stopped on, so the light moves on from there. The
        // target is then reset to -1, so the new spin cannot stop before the server answers. On
        // the first spin obj is -1, no overlay is hidden, and the first step lights slot 0.
        val msg = handler.obtainMessage()
        msg.what = MESSAGE_START_LUCK_DRAW_ANIM
        msg.obj = luckDrawPosition
        handler.sendMessageDelayed(msg, DURATION_LUCK_DRAW_ANIM)
        luckDrawPosition = -1
    }

    private fun loadExpressAd() {
        // The ad width is the screen width less 24 dp on each side, given in dp.
        val adWidth =
            HBDisplayUtil.px2Dp(activity, HBDisplayUtil.screenWidth(activity) - 2 * HBDisplayUtil.dp2Px(activity, 24F))
        HBAnalytics.logEvent(activity, "ad", "luck_draw_bottom_express", "load")
        HBExpressAdManager.loadAd(
            activity,
            "luck_draw_bottom_express",
            object : HBAdLoadListener<HBExpressAd> {
                override fun onSucceed(ad: HBExpressAd) {
                    // An ad that loads after the user left finds no view, so it is released unshown.
                    if (view?.findViewById<FrameLayout>(R.id.adContainer) == null) {
                        ad.release()
                        return
                    }
                    // The outer container is shown only once an ad has loaded, and is hidden again
                    // if showing fails.
                    requireView().findViewById<FrameLayout>(R.id.container)?.visibility = View.VISIBLE
                    // Clearing the container first keeps a reload triggered by AdEnableEvent from
                    // stacking a second ad view, and the ad it showed is released.
                    requireView().findViewById<FrameLayout>(R.id.adContainer)?.removeAllViews()
                    expressAd?.release()
                    expressAd = ad
                    // The !! is backed by the non-null check on the ad container at the start of
                    // this callback.
                    expressAd?.show(
                        requireView().findViewById<FrameLayout>(R.id.adContainer)!!,
                        object : HBExpressAdListener {
                            // Each ad event is logged twice, once under the ad's vendor name and
                            // once under a shared "ad" category.
                            override fun onAdViewed() {
                                Log.d(TAG, "广告展示")
                                HBAnalytics.logEvent(
                                    activity, "ad_${ad.adInfo.adVendorTypeName}",
                                    "luck_draw_bottom_express", "viewed"
                                )
                                HBAnalytics.logEvent(
                                    activity, "ad",
                                    "luck_draw_bottom_express", "viewed"
                                )
                            }

                            override fun onAdClicked() {
                                Log.d(TAG, "广告被点击")
                                HBAnalytics.logEvent(
                                    activity, "ad_${ad.adInfo.adVendorTypeName}",
                                    "luck_draw_bottom_express", "clicked"
                                )
                                HBAnalytics.logEvent(
                                    activity, "ad",
                                    "luck_draw_bottom_express", "clicked"
                                )
                            }

                            override fun onAdFailed(message: String) {
                                requireView().findViewById<FrameLayout>(R.id.container)?.visibility = View.GONE
                                Log.d(TAG, "message: $message")
                                HBAnalytics.logEvent(
                                    activity, "ad_${ad.adInfo.adVendorTypeName}",
                                    "luck_draw_bottom_express", "failed"
                                )
                                HBAnalytics.logEvent(
                                    activity, "ad",
                                    "luck_draw_bottom_express", "failed"
                                )
                            }
                        },
                        activity
                    )
                }

                // A load failure is only logged, and the container keeps whatever visibility it
                // had.
                override fun onFailed(message: String) {
                    Log.d(TAG, "message $message")
                    HBAnalytics.logEvent(
                        activity, "ad",
                        "luck_draw_bottom_express", "ad_failed"
                    )
                }
            }, HBAdParams(adWidth, 0F)
        )
    }

    /**
     * Refetches slot contents, draw count, cool-down and fragment total and redraws the screen
     * from them. It runs on view creation, after a reward dialog, after an accepted video, when
     * the timer ends and on user-info and fragment events.
     */
    internal fun getLuckDrawInfo() {
        LuckDrawRequestHelper.getLuckDrawInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // An answer that lands after the user left finds no view and is dropped.
                if (view == null) return
                val jsonObject = resultData.data as JSONObject
                // Without a "list" array nothing is updated at all, not even the count or the
                // cool-down.
                val jsonArray = jsonObject.optJSONArray("list")
                if (jsonArray != null) {
                    val luckDrawDataList: List<LuckDrawData> = Gson().fromJson(
                        jsonArray.toString(),
                        object : TypeToken<List<LuckDrawData>>() {}.type
                    )
                    luckDrawList.clear()
                    luckDrawList.addAll(luckDrawDataList)
                    // Only the first eight entries have slots; any further entries are ignored.
                    for (i in 0 until luckDrawList.size) {
                        val luckDrawData = luckDrawList[i]
                        if (i < luckDrawImageViewList.size) {
                            when (luckDrawData.type) {
                                LUCK_DRAW_TYPE_COINS -> {
                                    // Coin slots get their icon by slot index, not by amount:
                                    // slots 0–1, 2–3, 4–5 and 6–7 get the 1000, 2000, 3000 and
                                    // 4000 icons, while the label shows the real amount.
                                    if (i in 0..1) {
                                        luckDrawImageViewList[i]?.setImageResource(R.drawable.ic_luckdraw_coins_1000)
                                    } else if (i in 2..3) {
                                        luckDrawImageViewList[i]?.setImageResource(R.drawable.ic_luckdraw_coins_2000)
                                    } else if (i in 4..5) {
                                        luckDrawImageViewList[i]?.setImageResource(R.drawable.ic_luckdraw_coins_3000)
                                    } else {
                                        luckDrawImageViewList[i]?.setImageResource(R.drawable.ic_luckdraw_coins_4000)
                                    }
                                    luckDrawTextViewList[i]?.text = "金币${luckDrawData.coins}"
                                }
                                // Fragment slots share one icon, and the label shows the fragment
                                // count.
                                LUCK_DRAW_TYPE_FRAGMENT -> {
                                    luckDrawImageViewList[i]?.setImageResource(R.drawable.ic_huawei2)
                                    luckDrawTextViewList[i]?.text = "华为碎片X${luckDrawData.fragment}"
                                }
                            }
                        }
                    }
                    // The count label is rewritten on every refresh.
                    canLuckDrawCount = jsonObject.optInt("lotteryCount", 0)
                    requireView().findViewById<TextView>(R.id.luckDrawCountTextView)?.text =
                            "剩余抽奖次数：$canLuckDrawCount"
                    countDownTime = jsonObject.optInt("seconds", 0)
                    // The start area takes one of four states, checked in this order. With draws
                    // left it shows start-now and pulses. With ads off it shows come-back-tomorrow
                    // on a gray button. During a cool-down it shows a mm:ss clock. After the
                    // cool-down it shows the watch-video group and pulses.
                    if (canLuckDrawCount > 0) {
                        requireView().findViewById<Group>(R.id.countDownGroup)?.visibility = View.GONE
                        requireView().findViewById<Group>(R.id.watchVideoGroup)?.visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)
                                ?.setImageResource(R.drawable.ic_luckdraw_startnow)
                        requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout)
                                ?.setBackgroundResource(R.drawable.bg_start_luck_draw)
                        startLuckDrawButtonAnim()
                    } else if (!HBAdConfigManager.adEnable) {
                        requireView().findViewById<Group>(R.id.countDownGroup)?.visibility = View.GONE
                        requireView().findViewById<Group>(R.id.watchVideoGroup)?.visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)
                                ?.setImageResource(R.drawable.ic_luckdraw_tomorrow)
                        requireView().findViewById<ConstraintLayout>(R.id.startLuckDrawButtonLayout)
                                .setBackgroundResource(R.drawable.bg_start_luck_draw_gray)
                        stopLuckDrawButtonAnim()
                    } else if (countDownTime > 0) {
                        requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.visibility = View.GONE
                        requireView().findViewById<Group>(R.id.watchVideoGroup)?.visibility = View.GONE
                        requireView().findViewById<Group>(R.id.countDownGroup)?.visibility = View.VISIBLE
                        // Minutes and seconds are each padded to two digits, so 65 seconds shows
                        // as 01:05; minutes are not capped at 59, so 3700 shows as 61:40.
                        requireView().findViewById<TextView>(R.id.countDownDesc2)?.text =
                                "${if (countDownTime / 60 < 10) 0 else ""}${countDownTime / 60}:${if (countDownTime % 60 < 10) 0 else ""}${countDownTime % 60}"
                        // Any earlier timer is cancelled first, so a refresh during a cool-down
                        // does not leave two timers ticking.
                        timer?.cancel()
                        timer = object : CountDownTimer(countDownTime * 1000L, 1000L) {
                            // For example, millisUntilFinished 125000 is 2 minutes 5 seconds and
                            // shows as "02:05". countDownTime keeps the whole rest, 125 here.
                            override fun onTick(millisUntilFinished: Long) {
                                countDownTime = (millisUntilFinished / 1000).toInt()
                                requireView().findViewById<TextView>(R.id.countDownDesc2)?.text =
                                        "${if (countDownTime / 60 < 10) 0 else ""}${countDownTime / 60}:${if (countDownTime % 60 < 10) 0 else ""}${countDownTime % 60}"
                            }

                            // When the clock runs out the state is fetched again, and the screen
                            // is redrawn from the server's new values.
                            override fun onFinish() {
                                countDownTime = 0
                                getLuckDrawInfo()
                            }
                        }
                        timer?.start()
                        // No pulse while waiting, since a tap can only show the wait toast.
                        stopLuckDrawButtonAnim()
                    } else {
                        requireView().findViewById<ImageView>(R.id.luckDrawDescImageView)?.visibility = View.GONE
                        requireView().findViewById<Group>(R.id.countDownGroup)?.visibility = View.GONE
                        requireView().findViewById<Group>(R.id.watchVideoGroup)?.visibility = View.VISIBLE
                        startLuckDrawButtonAnim()
                    }
                    // The fragment total is shown out of 10 and scaled by 10 for the progress bar,
                    // so "3" shows (3/10) and sets progress 30.
                    val gotHuaweiFragment = jsonObject.optString("fragment", "0")
                    requireView().findViewById<TextView>(R.id.huaweiFragmentProgressTextView)?.text =
                            "(${gotHuaweiFragment}/10)"
                    requireView().findViewById<TextView>(R.id.huaweiFragmentTextView)?.text =
                            "华为手机碎片 X $gotHuaweiFragment"
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress =
                            (gotHuaweiFragment.toFloat() * 10).toInt()
                }
            }
        })
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            MESSAGE_START_LUCK_DRAW_WINNER_INFO_LOOP -> {
                // obj holds the index shown now; a message without an Int is ignored.
                val winnerIndex = message.obj as? Int ?: return
                // The next index wraps after the last one, so with 3 lines the order is 0, 1, 2,
                // 0.
                var position = if (winnerIndex == luckDrawWinnerList.size - 1) {
                    0
                } else {
                    winnerIndex + 1
                }
                requireView().findViewById<TextSwitcher>(R.id.hornTextSwitcher)
                        ?.setText(luckDrawWinnerList[position])
                val msg = handler.obtainMessage()
                msg.what = MESSAGE_START_LUCK_DRAW_WINNER_INFO_LOOP
                msg.obj = position
                handler.sendMessageDelayed(msg, DURATION_LUCK_DRAW_WINNER_INFO_LOOP)
            }
            MESSAGE_START_LUCK_DRAW_ANIM -> {
                val animPosition = message.obj as? Int ?: return
                // The previous slot is unlit and the one the spin moves to is lit.
                var position = if (animPosition >= 0 && animPosition < selectedLuckDrawLayoutList.size) {
                    selectedLuckDrawLayoutList[animPosition]?.visibility = View.INVISIBLE
                    animPosition
                } else {
                    animPosition
                }
                // Steps to the next slot and wraps after slot 7 to slot 0, so a spin that starts
                // from -1 first lights slot 0.
                position = if (position == selectedLuckDrawLayoutList.size - 1) {
                    0
                } else {
                    position + 1
                }
                selectedLuckDrawLayoutList[position]?.visibility = View.VISIBLE
                // The spin stops only when the lit slot is the target. Until the server answer is
                // applied 1 s in, luckDrawPosition is -1 and never matches.
                if (luckDrawPosition == position) {
                    if (incCoins != 0) {
                        // The reward is copied to a local because the fields are reset just below,
                        // before the dialog runs 500 ms later.
                        val wonCoins = incCoins
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                // Once the dialog is open, the state is refetched to show the new
                                // count and totals.
                                val alert = GetCoinsSuccessAlert(activity, wonCoins, false)
                                alert.ownerActivity = activity
                                activity.showDialog(alert)
                                getLuckDrawInfo()
                            }
                        }, 500)
                    } else if (incFragment != "0") {
                        val wonFragment = incFragment
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                val alert = GetFragmentSucceedAlert(activity, wonFragment)
                                alert.ownerActivity = activity
                                activity.showDialog(alert)
                                getLuckDrawInfo()
                            }
                        }, 500)
                    }
                    // Reset so the next stop cannot show this reward again; removing queued spin
                    // messages lets startLuckDraw accept the next tap.
                    incFragment = "0"
                    incCoins = 0
                    handler.removeMessages(MESSAGE_START_LUCK_DRAW_ANIM)
                } else {
                    // Not the target yet, so the next step is queued with the slot just lit.
                    val msg = handler.obtainMessage()
                    msg.what = MESSAGE_START_LUCK_DRAW_ANIM
                    msg.obj = position
                    handler.sendMessageDelayed(msg, DURATION_LUCK_DRAW_ANIM)
                }
            }
        }
    }

    /**
     * User-info and fragment changes refetch the whole draw state; all three subscribers run on
     * the main thread because they update views or load an ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangedEvent) {
        getLuckDrawInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HuaweiFragmentChangedEvent) {
        getLuckDrawInfo()
    }

    /**
     * Reloading replaces any ad already shown, because onSucceed clears the container and releases
     * the previous ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdEnableEvent) {
        loadExpressAd()
    }

    /**
     * Dialog with the rules layout; its confirm button only closes it.
     */
    inner class LuckDrawRulesAlert(context: Context) : HBAlertDialog(context) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.alert_luck_draw_rules)
            findViewById<TextView>(R.id.confirmButton).setOnClickListener {
                dismiss()
            }
        }
    }
}
