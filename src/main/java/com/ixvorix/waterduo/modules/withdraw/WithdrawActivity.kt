/*
 * Shows a withdrawal screen that loads the coin balance, cash-out options and rotating notices
 * from the server, lets the user pick one option in a three-column grid, and submits a withdrawal
 * for it. requestWithdrawInfo fills withdrawData and marks one option selected; the grid's click
 * listener also keeps a single option selected, and the button handler reads it through
 * getSelectedWithdrawData. A reward-video count kept in MMKV gates the button while it is below
 * videoNumForCash and the ad placement is enabled; onRewardVerify raises that count. Notices cycle
 * through a TextSwitcher, driven by delayed handler messages that carry the current index.
 */
package com.ixvorix.waterduo.modules.withdraw

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.prinotec.cnadunion.adtype.HBAdLoadListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAd
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdListener
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.mmkv.HBMMKV
import com.prinotec.cnframework.utils.HBHandler
import com.ixvorix.waterduo.BaseActivity
import com.ixvorix.waterduo.Constants
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.UserInfoManager
import com.ixvorix.waterduo.common.OnItemClickListener
import com.ixvorix.waterduo.common.RefreshTaskEvent
import com.ixvorix.waterduo.common.SingleTopIntent
import com.ixvorix.waterduo.common.WXManager
import com.ixvorix.waterduo.common.view.SimpleAlert
import com.ixvorix.waterduo.modules.login.WeixinLoginAlert
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.RequestManager
import com.ixvorix.waterduo.request.ResultData
import com.ixvorix.waterduo.request.WithdrawRequest
import com.ixvorix.waterduo.request.WithdrawRequestHelper

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_withdraw.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class WithdrawActivity : BaseActivity(), HBHandler.IHandler {

    companion object {
        /**
         * Message id for the notice rotation; handleMessage reposts it, and removeMessages with
         * this id stops a running loop before a reload starts a new one.
         */
        const val MESSAGE_NOTICE_LOOP = 1024

        /**
         * MMKV key for the watched-video count; the value outlives this activity, so watched
         * videos add up across visits, and nothing here resets it.
         */
        const val MMKV_WITHDRAW_WATCH_VIDEO_COUNT = "MMKV_WITHDRAW_WATCH_VIDEO_COUNT"
    }

    /**
     * Videos required before withdrawing; it stays 0 until the info response sets it, so until
     * then any stored count passes the gate in the button handler.
     */
    private var videoNumForCash: Int = 0
    private val noticeList = mutableListOf<String>()
    private val withdrawData = mutableListOf<WithdrawData>()
    private var withdrawAdapter: WithdrawAdapter? = null
    private var rewardVideoAd: HBRewardVideoAd? = null

    private val handler = HBHandler(this)
    /**
     * Index of the selected option; parsing sets it to -1 to mean none chosen yet.
     */
    private var selectedPosition: Int = 0

    /**
     * Each read and write goes straight to MMKV with no cached copy, so an increment is a read
     * followed by a write.
     */
    private var withdrawWatchVideoCount: Int
        get() {
            return HBMMKV.getInt(MMKV_WITHDRAW_WATCH_VIDEO_COUNT, 0)
        }
        set(value) {
            HBMMKV.putInt(MMKV_WITHDRAW_WATCH_VIDEO_COUNT, value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        toolbar.setBackgroundColor(0xffffffff.toInt())
        toolbarBack.setOnClickListener {
            finish()
        }
        toolbarTitle.text = "提现"
        coinCountTextView.text = "金币总额：${UserInfoManager.coins}"
        currentMoneyTextView.text = UserInfoManager.money
        menu.setOnClickListener {
            startActivity(SingleTopIntent(this, WithdrawRecordActivity::class.java))
        }
        requestWithdrawInfo()
        // post defers this until layout, so withdrawMoneyGrid.width is known when the adapter is
        // built; the adapter stays null until then, which is why refreshes call
        // notifyDataSetChanged through ?.
        withdrawMoneyGrid.post {
            // Both scroll directions are disabled, so the grid shows every option in place.
            withdrawMoneyGrid.layoutManager = object : GridLayoutManager(this, 3) {
                override fun canScrollVertically(): Boolean {
                    return false
                }

                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }
            withdrawAdapter = WithdrawAdapter(withdrawData, withdrawMoneyGrid.width)
            withdrawAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onClick(view: View, position: Int) {
                    // Clearing every flag before setting the tapped one keeps exactly one
                    // selection, which getSelectedWithdrawData relies on.
                    withdrawData.forEach {
                        it.isSelected = false
                    }
                    withdrawData[position].isSelected = true
                    withdrawAdapter?.notifyDataSetChanged()
                    needCoinsTextView.text = withdrawData[position].coins
                    selectedPosition = position
                }

            })
            withdrawMoneyGrid.adapter = withdrawAdapter
        }
        withdrawButton.setOnClickListener {
            // Taps within 1000 ms of the last accepted tap are ignored; the time is stored only
            // after the empty-list check passes.
            if (System.currentTimeMillis() - lastClickWithdrawButtonTime < 1000) {
                return@setOnClickListener
            }
            if (withdrawData.size <= 0) {
                return@setOnClickListener
            }
            lastClickWithdrawButtonTime = System.currentTimeMillis()
            // Passes when enough videos were watched or the reward placement is off; with
            // videoNumForCash 3, a count of 2 and the placement enabled, the toast below is shown
            // instead.
            if (withdrawWatchVideoCount >= videoNumForCash || !HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                // 判断是否有足够的提现机会
                if (!UserInfoManager.isLogin()) {
                    showAlert("需要登录后才能提现哦~", "去登录", "取消", { showDialog(WeixinLoginAlert(this)) })
                } else {
                    // A null userInfo or weixinId makes this null rather than true, so that case
                    // goes on to the withdraw branch.
                    if (UserInfoManager.userInfo?.weixinId?.isBlank() == true) {
                        // 需要绑定微信
                        showAlert("为了您的资金安全，提现需要绑定微信", "立即绑定", "取消", {
                            WXManager.tryToBind(this)
                        })
                    } else {
                        // No request is sent when no option is selected.
                        val data: WithdrawData = getSelectedWithdrawData() ?: return@setOnClickListener
                        withdraw(data)
                    }
                }
            } else {
                Toast.makeText(this, "需要获取提现机会，才能提现哦~", Toast.LENGTH_LONG).show()
            }
        }
        changeWithdrawButtonStatus(true)
    }

    /**
     * Initialized at construction despite sitting after onCreate, so the first tap always passes
     * the 1000 ms check.
     */
    private var lastClickWithdrawButtonTime = 0L

    /**
     * The button is disabled before the request, and both callback paths turn it back on; the
     * request carries only the option's money value.
     */
    private fun withdraw(withdrawData: WithdrawData) {
        changeWithdrawButtonStatus(false)
        RequestManager.retrofit.create(WithdrawRequest::class.java).withdraw(withdrawData.money).enqueue(object : BaseCallback() {
            override fun onResponseFailed() {
                Toast.makeText(this@WithdrawActivity, getString(R.string.request_error), Toast.LENGTH_LONG).show()
                changeWithdrawButtonStatus(true)
            }

            override fun onResponseSucceed(resultData: ResultData) {
                // Code 0 reloads the info and posts RefreshTaskEvent, 8003 offers WeChat binding,
                // 8008 only reloads, and any other code just shows the server message.
                when (resultData.code) {
                    0 -> {
                        showAlert(resultData.msg, "好的")
                        requestWithdrawInfo()
                        EventBus.getDefault().post(RefreshTaskEvent())
                    }
                    8003 -> {
                        showAlert(resultData.msg, "立即绑定", "取消") {
                            WXManager.tryToBind(this@WithdrawActivity)
                        }
                    }
                    8008 -> {
                        showAlert(resultData.msg, "好的")
                        requestWithdrawInfo()
                    }
                    else -> {
                        showAlert(resultData.msg, "好的")
                    }
                }
                changeWithdrawButtonStatus(true)
            }
        })
    }

    /**
     * Clickability, enabled state and label always change together, so the label tells whether a
     * request is pending.
     */
    private fun changeWithdrawButtonStatus(isActive: Boolean) {
        if (isActive) {
            withdrawButton.isClickable = true
            withdrawButton.isEnabled = true
            withdrawButton.text = "立即提现"
        } else {
            withdrawButton.isClickable = false
            withdrawButton.isEnabled = false
            withdrawButton.text = "提现中"
        }
    }

    private fun getSelectedWithdrawData(): WithdrawData? {
        for (data in withdrawData) {
            if (data.isSelected) {
                return data
            }
        }
        return null
    }

    /**
     * With cancel and confirmListener left null, the alert has one button and pressing it does
     * nothing extra.
     */
    private fun showAlert(title: String, confirm: String, cancel: String? = null, confirmListener: (() -> Unit)? = null) {
        SimpleAlert(this, title, confirm, cancel).apply {
            this.confirmListener = confirmListener
            show()
        }
    }

    private fun requestWithdrawInfo() {
        WithdrawRequestHelper.getWithdrawList(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // Expects data to be a JSONObject; the money and cash_list sections are each
                // type-checked before use, so a missing section leaves its views untouched.
                val data = resultData.data as JSONObject
                // For money
                if (data["money"] is JSONObject) {
                    val money = data["money"] as JSONObject
                    // A missing rate falls back to Int.MAX_VALUE and missing coins fall back to 0.
                    UserInfoManager.rate = money.optInt("rate", Int.MAX_VALUE)
                    UserInfoManager.coins = money.optInt("coins", 0)
                    coinCountTextView.text = "金币总额：${UserInfoManager.coins}"
                    currentMoneyTextView.text = UserInfoManager.money
                }

                // For cash list
                if (data["cash_list"] is JSONArray) {
                    val cashList = data["cash_list"] as JSONArray
                    // The old options are dropped and the selection reset, so a reload never keeps
                    // a stale selection.
                    withdrawData.clear()
                    selectedPosition = -1
                    for (i in 0 until cashList.length()) {
                        val name: String = cashList.getJSONObject(i).optString("name")
                        val isOnce: Int = cashList.getJSONObject(i).optInt("is_once")
                        val isCanCash: Int = cashList.getJSONObject(i).optInt("is_can_cash")
                        // Picks the first option that can be cashed; for is_can_cash values 0, 1,
                        // 1 the selection is index 1.
                        if (isCanCash == 1 && selectedPosition == -1) {
                            selectedPosition = i
                        }
                        // The second value is the name read as a number times the rate, rounded;
                        // name "0.3" with rate 10000 gives "3000".
                        withdrawData.add(WithdrawData(name, (name.toFloat() * UserInfoManager.rate).roundToInt().toString(), isOnce == 1, isCanCash == 1, false))
                    }
                    // When no option can be cashed but the list is not empty, the first option is
                    // selected anyway.
                    if (selectedPosition == -1 && withdrawData.isNotEmpty()) {
                        selectedPosition = 0
                    }
                    if (selectedPosition != -1) {
                        withdrawData[selectedPosition].isSelected = true
                        needCoinsTextView.text = withdrawData[selectedPosition].coins
                    }
                    withdrawAdapter?.notifyDataSetChanged()
                }
                // For Notice
                val notice = data.optJSONArray("notice")
                // An empty list leaves the ticker as it is: there is no first notice to show.
                if (notice != null && notice.length() > 0) {
                    // A reload shows the latest notices in a fresh loop; the factory is set once.
                    noticeList.clear()
                    // Dropping the pending tick before refilling the list stops two rotation loops
                    // from running at once.
                    handler.removeMessages(MESSAGE_NOTICE_LOOP)
                    for (i in 0 until notice.length()) {
                        noticeList.add(notice.getString(i))
                    }
                    // The factory is set only while the switcher has no children, since setFactory
                    // creates its views and a reload must not do that twice.
                    if (noticeTextSwitcher.childCount == 0) noticeTextSwitcher.setFactory {
                        val textView = TextView(this@WithdrawActivity)
                        textView.setTextColor(resources.getColor(R.color.withdraw_notice_text_color))
                        textView.textSize = 11f
                        textView
                    }
                    // The first notice shows at once; the message carries index 0, so index 1
                    // appears after one second.
                    noticeTextSwitcher.setText(noticeList.first())
                    createTextSwitcherAnimation()
                    val msg = handler.obtainMessage()
                    msg.what = MESSAGE_NOTICE_LOOP
                    msg.obj = 0
                    handler.sendMessageDelayed(msg, 1000)
                }
                // 奖励视频
                videoNumForCash = data.optInt("videoNumForCash")
                // Preloads an ad, shows the watched/required progress and greys the withdraw
                // button while the count is short of the requirement.
                if (withdrawWatchVideoCount < videoNumForCash && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo)) {
                    HBRewardVideoAdManager.preloadAd(this@WithdrawActivity, Constants.adPlacementRewardVideo)
                    playViewGroup.visibility = View.VISIBLE
                    playVideoDescTextView.text = "观看${videoNumForCash}次奖励视频，即可获得提现机会"
                    playViewCountTextView.text = "$withdrawWatchVideoCount/$videoNumForCash"
                    // 设置灰色按钮
                    withdrawButton.background.colorFilter = PorterDuffColorFilter(Color.parseColor("#D1D1D1"), PorterDuff.Mode.SRC_ATOP)
                    // Each tap on the progress text loads a fresh ad and shows it as soon as it
                    // loads.
                    playViewCountTextView.setOnClickListener {
                        Toast.makeText(this@WithdrawActivity, "正在加载奖励视频中，请稍后", Toast.LENGTH_SHORT).show()
                        HBRewardVideoAdManager.loadAd(this@WithdrawActivity, Constants.adPlacementRewardVideo, object : HBAdLoadListener<HBRewardVideoAd> {
                            override fun onFailed(message: String) {
                                Toast.makeText(this@WithdrawActivity, "广告加载失败，请检查网络或稍后再试", Toast.LENGTH_SHORT).show()
                            }

                            override fun onSucceed(ad: HBRewardVideoAd) {
                                rewardVideoAd = ad
                                rewardVideoAd?.show(object : HBRewardVideoAdListener {
                                    // Set only by onRewardVerify, so closing the ad early shows
                                    // the warning toast instead of the success toast.
                                    private var verified = false
                                    override fun onAdClose() {
                                        if (verified) {
                                            if (withdrawWatchVideoCount >= videoNumForCash) {
                                                Toast.makeText(this@WithdrawActivity, "已获取提现机会，快去提现吧~", Toast.LENGTH_SHORT).show()
                                            }
                                        } else Toast.makeText(this@WithdrawActivity, "观看完整的奖励视频，才可以获得提现机会哦", Toast.LENGTH_SHORT).show()
                                    }

                                    override fun onAdClicked() {
                                    }

                                    override fun onAdViewed() {
                                        // Preloads the next ad once this one is viewed, so the
                                        // following tap can load faster.
                                        HBRewardVideoAdManager.preloadAd(this@WithdrawActivity, Constants.adPlacementRewardVideo)
                                    }

                                    override fun onRewardVerify() {
                                        verified = true
                                        // Adds one to the stored count; going from 2/3 to 3/3
                                        // hides the progress group and removes the grey filter
                                        // from the button.
                                        withdrawWatchVideoCount++
                                        playViewCountTextView.text = "$withdrawWatchVideoCount/$videoNumForCash"
                                        if (withdrawWatchVideoCount >= videoNumForCash) {
                                            playViewGroup.visibility = View.GONE
                                            // 提现按钮颜色
                                            withdrawButton.background.colorFilter = null
                                        }
                                    }

                                    override fun onVideoComplete() {
                                    }

                                    override fun onAdFailed(message: String) {
                                        Toast.makeText(this@WithdrawActivity, "广告展示失败，请检查网络或稍后再试", Toast.LENGTH_SHORT).show()
                                    }
                                }, this@WithdrawActivity)
                            }
                        })
                    }
                } else {
                    // With no videos needed or the placement off, the progress group is hidden and
                    // the button loses its grey filter.
                    playViewGroup.visibility = View.GONE
                    withdrawButton.background.colorFilter = null
                }
            }
        })
    }

    /**
     * Animations use the switcher's height; before layout it is 0, so measure(0, 0) (unspecified
     * size) supplies a measured height.
     */
    private fun createTextSwitcherAnimation() {
        // 设置动画
        var curHeight = noticeTextSwitcher.height
        if (curHeight <= 0) {
            noticeTextSwitcher.measure(0, 0)
            curHeight = noticeTextSwitcher.measuredHeight
        }
        val inAnimationSet = AnimationSet(true)
        val outAnimationSet = AnimationSet(true)
        var alphaAnimation: AlphaAnimation
        var translateAnimation: TranslateAnimation

        alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        // The incoming notice slides up from one height below its place while fading in; the
        // outgoing one slides up one height while fading out, both over 500 ms.
        translateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                0.0f,
                Animation.ABSOLUTE,
                0.0f,
                Animation.ABSOLUTE,
                curHeight.toFloat(),
                Animation.ABSOLUTE,
                0.0f)
        inAnimationSet.addAnimation(alphaAnimation)
        inAnimationSet.addAnimation(translateAnimation)
        inAnimationSet.duration = 500

        alphaAnimation = AlphaAnimation(1.0f, 0.0f)
        translateAnimation = TranslateAnimation(
                Animation.ABSOLUTE,
                0.0f,
                Animation.ABSOLUTE,
                0.0f,
                Animation.ABSOLUTE,
                0.0f,
                Animation.ABSOLUTE,
                -curHeight.toFloat())
        outAnimationSet.addAnimation(alphaAnimation)
        outAnimationSet.addAnimation(translateAnimation)
        outAnimationSet.duration = 500
        noticeTextSwitcher.setInAnimation(inAnimationSet)
        noticeTextSwitcher.setOutAnimation(outAnimationSet)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MESSAGE_NOTICE_LOOP -> {
                // The current index travels in msg.obj; a non-Int value ends the loop, since no
                // new message is posted.
                var pos = (msg.obj as? Int) ?: return
                // The index wraps at the end: with three notices it goes 0, 1, 2, 0, and with one
                // notice it stays at 0.
                pos = if (pos == noticeList.size - 1) 0 else pos + 1
                noticeTextSwitcher.setText(noticeList[pos])
                val nextMsg = handler.obtainMessage()
                nextMsg.what = MESSAGE_NOTICE_LOOP
                nextMsg.obj = pos
                // Later notices change every 2000 ms, after the first 1000 ms wait.
                handler.sendMessageDelayed(nextMsg, 2000)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shown ad and clears all pending messages, so the notice loop stops touching
        // this activity's views.
        rewardVideoAd?.release()
        handler.removeCallbacksAndMessages(null)
    }
}
