/*
 * Robolectric tests start the withdraw screen on its own, on a fixed 360x800 dp screen, after
 * startup user info has loaded. open waits until the grid has as many laid-out children as the
 * server has cash options; RecyclerView only has children for laid-out rows. The tests follow a
 * visitor through the video gate, the login demand and the WeChat-bind demand, then an empty
 * history. A bound user withdraws and sees the ticker and history update. The last test checks
 * that the gate shows with no notices.
 */
package com.ixvorix.waterduo

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvorix.waterduo.modules.login.WeixinLoginAlert
import com.ixvorix.waterduo.modules.withdraw.WithdrawActivity
import com.ixvorix.waterduo.modules.withdraw.WithdrawRecordActivity
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.mmkv.HBMMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Withdraw (host-started): options, selection, video gate, login/bind checks, the withdrawal, history. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class WithdrawTest : AppTest() {

    @Before
    fun startUpLoaded() = awaitStartUpUserInfo()

    /**
     * Laid-out grid children in display order, so indexes match positions while all options are on
     * screen.
     */
    private fun WithdrawActivity.options() = findViewById<RecyclerView>(R.id.withdrawMoneyGrid).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
    private fun open() = start(WithdrawActivity::class.java).also { a -> waitUntil("cash options") { a.options().size == server.cashOptions.size } }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The latest dialog's decor view; fails if no dialog has been shown.
     */
    private fun alert() = latestDialog()!!.window!!.decorView

    @Test
    fun visitorWatchesVideosThenLogsIn_unboundUserBindsAndHasNoHistory() {
        UserInfoManager.token = ""
        // Resets the stored count of watched videos so the gate starts at 0.
        HBMMKV.putInt(WithdrawActivity.MMKV_WITHDRAW_WATCH_VIDEO_COUNT, 0)
        server.videoNumForCash = 2
        // The counter plays reward videos, so the placement must be enabled before the screen
        // opens.
        waitUntil("reward video placement") { HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo) }
        var page = open()
        val count = page.findViewById<TextView>(R.id.playViewCountTextView)
        waitUntil("video gate") { count.isShown && count.text == "0/2" }
        page.findViewById<View>(R.id.withdrawButton).performClick()
        assertEquals("需要获取提现机会，才能提现哦~", toast())
        // Each click on the counter plays one video: 0/2, then 1/2, then 2/2.
        repeat(2) { count.performClick(); waitUntil("video ${it + 1}") { count.text == "${it + 1}/2" } }
        // After the second video the gate hides.
        assertFalse(page.findViewById<View>(R.id.playViewGroup).isShown)
        Thread.sleep(1000)
        page.findViewById<View>(R.id.withdrawButton).performClick()
        assertEquals("需要登录后才能提现哦~", alert().text(R.id.descTextView))
        // Confirming the login dialog opens the WeChat login alert.
        alert().findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(latestDialog() is WeixinLoginAlert)

        val user = server.addUser()
        login(user)
        // Reopened after login so the screen loads the account.
        page = open()
        page.findViewById<View>(R.id.withdrawButton).performClick()
        assertEquals("为了您的资金安全，提现需要绑定微信", alert().text(R.id.descTextView))
        // A new account is not bound. Confirming the bind dialog without WeChat installed ends in
        // this toast.
        alert().findViewById<View>(R.id.confirmButton).performClick()
        assertEquals("您的设备未安装微信客户端", toast())
        val history = start(WithdrawRecordActivity::class.java)
        waitUntil("empty view") { history.findViewById<View>(R.id.noRecordTextView).isShown }
        assertFalse(history.findViewById<View>(R.id.recyclerView).isShown)
        // Nothing reached the server either.
        assertTrue(server.withdrawRecords.none { it.userId == user.id })
    }

    @Test
    fun boundUserWithdrawsTheHighlightedOptionAndSeesItInHistory() {
        // No videos needed, and no older records, so the next record is this user's only one.
        server.videoNumForCash = 0
        server.withdrawRecords.clear()
        // 20000 coins with "0.3" already used up. At 10000 coins per unit, "1" costs 10000.
        val user = server.addUser("wd1").apply { coins = 20000; usedCash += "0.3" }
        login(user)
        val page = open()
        val need = page.findViewById<TextView>(R.id.needCoinsTextView)
        fun highlighted() = page.options().filter { it.findViewById<TextView>(R.id.currentMoneyTextView).currentTextColor == Color.WHITE }
            .map { it.text(R.id.currentMoneyTextView) }
        // "0.3" is used up, so "1" is highlighted, priced and withdrawn; the options it can't cash are gray.
        assertEquals(listOf("1"), highlighted())
        assertEquals("10000", need.text.toString())
        // Indexes 0, 2, 3 and 4 are gray: "0.3" is used up and the higher options cost more than
        // 20000.
        assertEquals(listOf(0, 2, 3, 4), page.options().indices.filter { page.options()[it].findViewById<TextView>(R.id.currentMoneyTextView).currentTextColor == Color.parseColor("#999999") })
        // A gray option can still be selected: index 3 is "20", priced 20 × 10000 = 200000.
        page.options()[3].findViewById<View>(R.id.contentView).performClick()
        idle()
        assertEquals(listOf("20") to "200000", highlighted() to need.text.toString())
        page.options()[1].findViewById<View>(R.id.contentView).performClick()
        val ticker = mutableListOf<String>()
        val switcher = page.findViewById<TextSwitcher>(R.id.noticeTextSwitcher)
        // Records every text set on the switcher's children, so the order of ticker entries can be
        // checked later.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) { ticker += s.toString() }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        (0 until switcher.childCount).forEach { (switcher.getChildAt(it) as TextView).addTextChangedListener(watcher) }
        page.findViewById<View>(R.id.withdrawButton).performClick()
        waitUntil("withdrawal recorded") { server.withdrawRecords.any { it.userId == user.id } }
        assertEquals("1", server.withdrawRecords.single().payment)
        // 20000 - 10000 = 10000 remain after withdrawing "1".
        waitUntil("coins deducted") { page.window.decorView.text(R.id.coinCountTextView) == "金币总额：10000" }
        assertEquals("提现申请已提交，请等待审核", alert().text(R.id.descTextView))
        // The reloaded notice ticker runs through the latest notices, none repeated.
        idle(8000)
        // Over 8 s the last four entries must use only these two notices, with no entry following
        // itself.
        val last = ticker.takeLast(4)
        assertEquals(setOf("提现申请提交后1-3个工作日内到账", "用户${user.id}申请提现1元"), last.toSet())
        assertTrue(last.toString(), last.zipWithNext().none { (a, b) -> a == b })

        val list = start(WithdrawRecordActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("history row") { list.childCount == 1 }
        // The new row shows the amount and a pending status.
        assertEquals(listOf("+1", "审核中"), listOf(list.getChildAt(0).text(R.id.withdrawMoney), list.getChildAt(0).text(R.id.operation)))
    }

    @Test
    fun withNoNoticesTheVideoGateStillShows() {
        UserInfoManager.token = ""
        HBMMKV.putInt(WithdrawActivity.MMKV_WITHDRAW_WATCH_VIDEO_COUNT, 0)
        server.videoNumForCash = 1
        server.withdrawRecords.clear()
        // Copied before clearing so the finally block restores the server's notices even if a wait
        // fails.
        val notices = server.notices.toList()
        server.notices.clear()
        try {
            waitUntil("reward video placement") { HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo) }
            val count = open().findViewById<TextView>(R.id.playViewCountTextView)
            waitUntil("video gate") { count.isShown && count.text == "0/1" }
        } finally {
            server.notices += notices
        }
    }
}
