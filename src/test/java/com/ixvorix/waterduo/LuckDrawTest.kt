/*
 * Robolectric tests drive the luck-draw tab of the main activity against a server account that
 * signIn creates before each test. openTab launches the app, waits for the splash to hide, selects
 * the tab, stores the single LuckDrawFragment in fragment and waits for the wheel to load, so
 * fragment can be read only after openTab has run. One test draws and checks that the lit slot and
 * alert match what the server gave the account. Another starts with no draws and follows the
 * countdown to the video offer. The last posts an ad event and then closes the activities.
 */
package com.ixvorix.waterduo

import android.os.Looper
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixvorix.waterduo.common.AdEnableEvent
import com.ixvorix.waterduo.common.HuaweiFragmentChangedEvent
import com.ixvorix.waterduo.modules.home.alert.GetCoinsSuccessAlert
import com.ixvorix.waterduo.modules.luckdraw.GetFragmentSucceedAlert
import com.ixvorix.waterduo.modules.luckdraw.LuckDrawFragment
import com.prinotec.cnframework.mmkv.HBMMKV
import localserver.Account
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The luck-draw tab (job 7) for a fresh server account with its own draws. */
@RunWith(RobolectricTestRunner::class)
class LuckDrawTest : AppTest() {

    /**
     * Set fresh in signIn for every test. Tests read its coins, fragments and draws after acting,
     * and write draws and videoDrawAt to change what the server replies.
     */
    private lateinit var user: Account

    @Before
    fun signIn() {
        server.latestVersion = "2.3.0"
        user = server.addUser()
        // The token ties the app's requests to this account. It has to be set before launch,
        // because openTab launches only after signIn has run.
        UserInfoManager.token = user.token
        HBMMKV.putBoolean("MMKV_KEY_RED_PACKAGE_FETCHED", true)
    }

    /**
     * Assigned only inside openTab, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragment: LuckDrawFragment

    private fun openTab(): View {
        val activity = launch()
        // The tab is switched only once the splash container is gone.
        waitUntil("splash hidden") { activity.splashAdContainerHided }
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_luck_draw
        // single() fails if the tab produced no LuckDrawFragment or more than one.
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<LuckDrawFragment>().single()
        val view = fragment.requireView()
        // The eighth slot's label showing this text is the sign that the wheel has been filled
        // from the server.
        waitUntil("prize wheel") { view.text(R.id.luckDrawTextView8) == "华为碎片X1" }
        return view
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun drawLandsOnTheServersPrizeAndShowsItsAlert() {
        // Filled before the tab opens so the ticker loads exactly these two entries.
        server.winners.apply { clear(); add("恭喜甲"); add("恭喜乙") }
        val view = openTab()
        assertEquals("金币100", view.text(R.id.luckDrawTextView1))
        // A fresh account starts with three draws.
        assertEquals("剩余抽奖次数：3", view.text(R.id.luckDrawCountTextView))
        val ticker = view.findViewById<TextSwitcher>(R.id.hornTextSwitcher)
        val shown = mutableSetOf<String>()
        // The switcher holds only a few children and swaps their text, so each poll adds what is
        // shown now to one set. The wait ends once both winners have appeared at some point.
        waitUntil("winner ticker") {
            (0 until ticker.childCount).mapTo(shown) { (ticker.getChildAt(it) as TextView).text.toString() }.containsAll(server.winners)
        }
        waitUntil("bottom ad") {
            // findViewsWithText matches any descendant whose text contains the label, so a filled
            // ad container counts.
            ArrayList<View>().also { view.findViewById<View>(R.id.adContainer).findViewsWithText(it, "广告", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.container).visibility)

        view.findViewById<View>(R.id.rulesImageView).performClick()
        val rules = latestDialog()!!
        assertTrue(rules.isShowing)
        rules.findViewById<View>(R.id.confirmButton).performClick()
        assertFalse(rules.isShowing)

        // The eight highlight views in wheel order: slot k sits at index k-1.
        val slots = listOf(
            R.id.luckDrawLayout1, R.id.luckDrawLayout2, R.id.luckDrawLayout3, R.id.luckDrawLayout4,
            R.id.luckDrawLayout5, R.id.luckDrawLayout6, R.id.luckDrawLayout7, R.id.luckDrawLayout8
        ).map { view.findViewById<View>(it) }
        view.findViewById<View>(R.id.startLuckDrawButtonLayout).performClick()
        // 350 ms of animation moves the light three slots, which the next check relies on.
        idle(350)
        // Third step: the slot passed is unlit, the third one lit.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), slots.take(3).map { it.visibility })
        waitUntil("prize alert") { latestDialog().let { it is GetCoinsSuccessAlert || it is GetFragmentSucceedAlert } }
        // Lit slots as 1-based numbers, to compare with slot numbers.
        val lit = slots.indices.filter { slots[it].visibility == View.VISIBLE }.map { it + 1 }
        // A fragment prize lights slot 4 or 8. A coin prize lights slot coins / 100 of a fresh
        // account, so 300 coins must light exactly slot 3.
        if (user.fragments == 1) {
            assertTrue(latestDialog() is GetFragmentSucceedAlert)
            assertTrue(lit == listOf(4) || lit == listOf(8))
        } else {
            assertEquals("${user.coins}", latestDialog()!!.findViewById<TextView>(R.id.coinsTextView).text.toString())
            assertEquals(listOf(user.coins / 100), lit)
        }
        // One draw used: the count goes from 3 to 2.
        waitUntil("draws left") { view.text(R.id.luckDrawCountTextView) == "剩余抽奖次数：2" }
    }

    @Test
    fun noDrawsLeftCountsDownThenOffersAVideoForAnother() {
        // Zero draws before the tab opens, so no draw is possible on entry.
        user.draws = 0
        val view = openTab()
        // Set only after the tab has loaded. The event posted next is what makes the tab pick up
        // this 125 s wait.
        user.videoDrawAt = System.currentTimeMillis() + 125_000
        EventBus.getDefault().post(HuaweiFragmentChangedEvent())
        // One task at a time, so the first label is read before the timer's first tick.
        val looper = shadowOf(Looper.getMainLooper())
        // Wall-clock limit of 15 s for the countdown label to appear.
        val end = System.currentTimeMillis() + 15000
        while (view.findViewById<View>(R.id.countDownDesc2).visibility != View.VISIBLE) {
            check(System.currentTimeMillis() < end) { "no countdown" }
            // When the looper is idle, sleep briefly so background replies can arrive. Otherwise
            // run exactly one queued task.
            if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
        // The server's 125 s, less the seconds gone on the way, as minutes and seconds.
        val rest = fragment.countDownTime
        // Between 0 and 5 s may pass before the first read. For example, rest 123 must show
        // "02:03". The template only holds for 120..125.
        assertTrue("rest $rest", rest in 120..125)
        assertEquals("02:0${rest - 120}", view.text(R.id.countDownDesc2))
        // Waits, with up to 70_000 ms allowed, until 60 s remain.
        waitUntil("a minute left", 70_000) { view.text(R.id.countDownDesc2) == "01:00" }
        val start = view.findViewById<View>(R.id.startLuckDrawButtonLayout)
        start.performClick()
        // A click during the countdown only shows this toast and spends no draw.
        assertEquals("抽奖倒计时中，过会再来试试手气吧~", toast())

        // With the server wait cleared and more than the remaining minute idled away, the tab must
        // offer a video instead of a countdown.
        user.videoDrawAt = 0
        idle(61_000)
        waitUntil("video offer") { view.findViewById<View>(R.id.watchVideoTextView).visibility == View.VISIBLE }
        // Clicking while the video is offered earns one draw, so the count goes from 0 to 1 on
        // screen and on the server.
        start.performClick()
        waitUntil("draw after video") { view.text(R.id.luckDrawCountTextView) == "剩余抽奖次数：1" }
        assertEquals(1, user.draws)
    }

    @Test
    fun anAdLandingAfterLeavingIsDropped() {
        openTab()
        // The event is posted and the activities are closed before it is handled. The test passes
        // if idling 2 s afterwards throws nothing.
        EventBus.getDefault().post(AdEnableEvent())
        closeActivities()
        idle(2000)
    }
}
