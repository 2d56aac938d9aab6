/*
 * Drives the home tab's jobs and alerts through a launched MainActivity against the local server.
 * It checks both the screen and the visitor's record on the server. Before each test the visitors
 * are cleared, the version is reset and the back-press interstitial rate is 0. Launch therefore
 * makes one fresh visitor, and no upgrade or ad alert gets in the way. Dialog buttons are clicked
 * on the latest dialog. A drink is a raw down/up touch pair on the main button. todayRecords reads
 * the drink database through its asynchronous listener.
 */
package com.ixvorix.waterduo

import android.Manifest
import android.animation.ValueAnimator
import android.media.MediaPlayer
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixvorix.waterduo.common.view.CircleProgress
import com.ixvorix.waterduo.data.DrinkDataManager
import com.ixvorix.waterduo.data.DrinkSettingData
import com.ixvorix.waterduo.data.bean.DrinkRecord
import com.ixvorix.waterduo.modules.earn.BadgeAlert
import com.ixvorix.waterduo.modules.earn.CheckInAdapter
import com.ixvorix.waterduo.modules.earn.CheckInAlert
import com.ixvorix.waterduo.modules.earn.CheckInfo
import com.ixvorix.waterduo.modules.earn.CheckStatus
import com.ixvorix.waterduo.modules.earn.TaskId
import com.ixvorix.waterduo.modules.earn.TaskType
import com.ixvorix.waterduo.modules.home.HomeFragment
import com.ixvorix.waterduo.modules.home.alert.ConfirmDisagreePolicyAlert
import com.ixvorix.waterduo.modules.home.alert.GetCoinsSuccessAlert
import com.ixvorix.waterduo.modules.home.alert.PolicyAlert
import com.ixvorix.waterduo.modules.home.alert.RedPacketAlert
import com.ixvorix.waterduo.modules.home.alert.RedPacketGotAlert
import com.ixvorix.waterduo.modules.luckdraw.GetFragmentSucceedAlert
import com.ixvorix.waterduo.modules.luckdraw.LuckDrawFragment
import com.ixvorix.waterduo.modules.me.GeneralWebViewActivity
import com.prinotec.cnadunion.adtype.express.HBExpressAdManager
import com.prinotec.cnadunion.adtype.rewardvideo.HBRewardVideoAdManager
import com.prinotec.cnframework.mmkv.HBMMKV
import localserver.Claim
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Jobs 2-6 and 18 (consent, splash and red packet, coins, drinks, badges, back) and slip 12. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : AppTest() {

    @Before
    fun freshVisitor() {
        // Resets the version that a test may have raised to bring up the upgrade alert.
        server.latestVersion = "2.3.0"
        // With no back-press interstitial, back presses go to the exit toast.
        server.adRates["back_to_launcher"] = 0
        // The lock is taken because the app's requests may touch the server at the same time.
        // Clearing lets visitor() find exactly one visitor.
        synchronized(server) { server.visitors.clear() }
    }

    /**
     * single() fails if launch made no visitor or more than one.
     */
    private fun visitor() = synchronized(server) { server.visitors.values.single() }

    private fun click(id: Int) = latestDialog()!!.findViewById<View>(id).performClick()

    /**
     * The button gets raw touch events rather than performClick, then 300 ms for the drink to be
     * handled.
     */
    private fun drink(activity: MainActivity) {
        val button = activity.findViewById<View>(R.id.mainButton)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle(300)
    }

    /**
     * The same touch pair for any view, followed by a short idle.
     */
    private fun tap(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
    }

    @Test
    fun consentLinksDisagreeBackAndAgree() {
        // Without agreement the consent dialog shows first.
        val left = launch(agreed = false)
        // The first disagree opens the confirm alert, and a second disagree there finishes the
        // activity.
        click(R.id.disagreeButton)
        click(R.id.disagreeButton)
        assertTrue(left.isFinishing)

        val activity = launch(agreed = false)
        // Each link opens GeneralWebViewActivity on a bundled asset page.
        for ((link, page) in listOf(R.id.termsOfServiceTextView to "service.html", R.id.privacyPolicyTextView to "protocol.html")) {
            click(link)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(GeneralWebViewActivity::class.java.name, intent.component!!.className)
            val web = start(GeneralWebViewActivity::class.java, intent)
            assertEquals("file:///android_asset/$page", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            // open throws if the page is missing from the assets.
            web.assets.open(page).close()
        }
        // Disagree then agree on the confirm alert returns to the policy alert, which must still
        // be showing.
        click(R.id.disagreeButton)
        assertTrue(latestDialog() is ConfirmDisagreePolicyAlert)
        click(R.id.agreeButton)
        assertTrue(latestDialog() is PolicyAlert && latestDialog()!!.isShowing)
        // Agreeing there closes the dialog and stores the consent flag.
        click(R.id.agreeButton)
        assertFalse(latestDialog()!!.isShowing)
        assertTrue(HBMMKV.getBoolean("MMKV_HAS_AGREED_POLICY", false))
        // Agreeing goes straight on to ask for the location permission.
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
    }

    @Test
    fun splashThenNewcomerRedPacketGrantsCoins() {
        val activity = launch()
        // The splash is visible right after launch.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splashAdContainer).visibility)
        assertTrue(activity.splashAdHasLoaded)
        waitUntil("red packet offered") { latestDialog() is RedPacketAlert }
        // By the time the red packet alert appears, the splash is gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.splashAdContainer).visibility)
        // Tapping the alert background opens the packet.
        click(R.id.alertBg)
        waitUntil("red packet granted") { latestDialog() is RedPacketGotAlert }
        // 3000 coins show as ¥0.3, so 10000 coins make one yuan.
        assertEquals(3000, visitor().coins)
        assertEquals("¥0.3", latestDialog()!!.findViewById<TextView>(R.id.getMoney).text.toString())
    }

    @Test
    fun coinsDoubledByVideoAndFragmentLeadsToLuckDraw() {
        val activity = launch()
        // Waits for the server to create the visitor before adding a claim to it.
        waitUntil("visitor") { synchronized(server) { server.visitors.isNotEmpty() } }
        // The claim is added under the server lock, as the app's requests run alongside.
        synchronized(server) { visitor().claims.add(Claim(7, 15, "", 3000, 0)) }
        waitUntil("splash hidden") { activity.splashAdContainerHided }
        // Lets the screen settle after the splash before jobs run.
        idle(1000)

        activity.getCoins(TaskType.EVERY_DAY, TaskId.SPORT_DRINK)
        waitUntil("coins alert") { latestDialog() is GetCoinsSuccessAlert }
        val first = latestDialog()!!
        fun text(id: Int) = latestDialog()!!.findViewById<TextView>(id).text.toString()
        // Starting from 0 coins, the every-day drink job pays 300. The total is also 300, and at
        // 10000 coins per yuan that is 0.03元.
        assertEquals(listOf("300", "300", "0.03元"), listOf(text(R.id.coinsTextView), text(R.id.totalCoinsTextView), text(R.id.moneyTextView)))
        assertEquals("金币翻倍", text(R.id.confirmButton))
        // Confirming leads to a second GetCoinsSuccessAlert that replaces the first.
        click(R.id.confirmButton)
        // The identity check keeps the first alert from satisfying the wait.
        waitUntil("doubled") { latestDialog() !== first && latestDialog() is GetCoinsSuccessAlert }
        // After doubling, 300 is still the amount earned, the total is 600 and the button only
        // closes.
        assertEquals(listOf("300", "600", "我知道了"), listOf(text(R.id.coinsTextView), text(R.id.totalCoinsTextView), text(R.id.confirmButton)))
        assertEquals(600, visitor().coins)

        // The breakthrough job pays one fragment instead of coins.
        activity.getCoins(TaskType.BREAKTHROUGH, TaskId.BREAKTHROUGH7)
        waitUntil("fragment alert") { latestDialog() is GetFragmentSucceedAlert }
        assertEquals("X1", text(R.id.incFragmentTextView))
        // Continue moves to the luck-draw tab.
        click(R.id.continueButton)
        idle()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // The pager page and the selected bottom tab must agree.
        assertTrue((pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem) is LuckDrawFragment)
        assertEquals(R.id.navigation_luck_draw, activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId)
        // No red packet alert was shown along the way.
        assertTrue(ShadowDialog.getShownDialogs().none { it is RedPacketAlert })
    }

    private fun todayRecords(): Int {
        // Starts at -1, so the wait ends only once the listener has answered, even with zero
        // records.
        var count = -1
        DrinkDataManager.queryTodayDrinkRecords(object : DrinkDataManager.DrinkRecordsListener {
            override fun onDrinkRecordsPrepared(drinkRecords: List<DrinkRecord>) {
                count = drinkRecords.size
            }
        })
        waitUntil("records") { count >= 0 }
        return count
    }

    @Test
    fun drinkIsStoredShownSoundedAndPaced() {
        val players = mutableListOf<MediaPlayer>()
        // Every media file reports 60 s, so the drink sound is still playing when checked.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        // Collects each player the app creates; one drink must make exactly one.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val activity = launch()
        idle(1000)
        val records = todayRecords()
        val list = activity.findViewById<RecyclerView>(R.id.drinkRecordRecyclerView)
        val total = activity.findViewById<TextView>(R.id.drinkVolumeTextView)
        // progress is private in CircleProgress and is read by reflection.
        val ring = CircleProgress::class.java.getDeclaredField("progress").apply { isAccessible = true }
        val progress = ring.getFloat(activity.findViewById(R.id.circleProgress))
        val volume = total.text.toString().toInt()

        drink(activity)
        waitUntil("row added") { list.adapter!!.itemCount == records + 1 }
        idle(600)
        assertEquals(records + 1, todayRecords())
        // A cup adds 200 to the shown total.
        assertEquals("${volume + 200}", total.text.toString())
        assertTrue(ring.getFloat(activity.findViewById(R.id.circleProgress)) > progress)
        assertTrue(players.single().isPlaying)

        // A second drink at once gets the too-fast toast and stores nothing.
        drink(activity)
        assertEquals("喝水太快了，一次喝太多水对身体也不太好哦", toast())
        assertEquals(records + 1, todayRecords())

        // The fold label toggles the list: 展开 while it is hidden, 收起 while it is shown.
        val fold = activity.findViewById<TextView>(R.id.foldTextView)
        fold.performClick()
        assertEquals(View.GONE to "展开", list.visibility to fold.text.toString())
        fold.performClick()
        assertEquals(View.VISIBLE to "收起", list.visibility to fold.text.toString())
    }

    @Test
    fun drinkOfTheChosenTypeCountsByItsCoefficient() {
        val app = RuntimeEnvironment.getApplication()
        val types = DrinkSettingData.getUserDrinkTypeList(app)
        fun choose(type: String) {
            // Marks only the chosen type as selected and saves the whole list.
            types.forEach { it.setSelected(it.type == type) }
            DrinkSettingData.setUserDrinkTypeList(app, types)
        }
        choose("tea")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        // The choice is saved, so finally sets water back to keep tea out of later tests.
        try {
            val activity = launch()
            idle(1000)
            val list = activity.findViewById<RecyclerView>(R.id.drinkRecordRecyclerView)
            val total = activity.findViewById<TextView>(R.id.drinkVolumeTextView)
            val rows = list.adapter!!.itemCount
            val volume = total.text.toString().toInt()
            drink(activity)
            waitUntil("row added") { list.adapter!!.itemCount == rows + 1 }
            idle(600)
            // A 200 ml cup of tea at coefficient 0.9
            assertEquals("${volume + 180}", total.text.toString())
        } finally {
            choose("water")
        }
    }

    @Test
    fun drinkDatabaseIsCreatedWhereCompatibilityWalIsOn() {
        // Some devices turn on SQLite's compatibility WAL for every database.
        val walFlags = Class.forName("android.database.sqlite.SQLiteCompatibilityWalFlags")
        // Turns compatibility WAL on through the hidden SQLiteCompatibilityWalFlags class.
        ReflectionHelpers.callStaticMethod<Any?>(walFlags, "init", ClassParameter.from(String::class.java, "legacy_compatibility_wal_enabled=true"))
        try {
            // Deleting the file makes updateDBHelper create the database afresh with the flag on.
            RuntimeEnvironment.getApplication().deleteDatabase("WaterReminder.db")
            DrinkDataManager.updateDBHelper()
            // A fresh database has no records for today.
            assertEquals(0, todayRecords())
        } finally {
            // The reset in finally keeps the flag from reaching other tests.
            ReflectionHelpers.callStaticMethod<Any?>(walFlags, "reset")
        }
    }

    @Test
    fun drinkLandingAfterTheScreenGoesIsKeptWithoutCrash() {
        HBMMKV.putBoolean("MMKV_HAS_AGREED_POLICY", true)
        // Built without launch() so the controller can be torn down part-way through.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(1000)
        val records = todayRecords()
        // addDrink is called directly, and the activity is destroyed at once, so the write lands
        // after the screen is gone.
        controller.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().addDrink()
        controller.pause().stop().destroy()
        waitUntil("drink stored") { todayRecords() == records + 1 }
    }

    @Test
    fun checkInAlertWaitsForItsCountdownAndKeepsOneBubbleAnimator() {
        val activity = launch()
        // The alert is built only once its ad placements are enabled.
        waitUntil("ad placements") { HBExpressAdManager.isAdPlacementEnable("alert_express") && HBRewardVideoAdManager.isAdPlacementEnable(Constants.adPlacementRewardVideo) }
        val alert = CheckInAlert(activity, CheckInfo(1, CheckStatus.CHECKED, 100, 0, 0, false), 1, false)
        alert.setOwnerActivity(activity)
        alert.show()
        val close = alert.findViewById<View>(R.id.closeButton)
        // Before the countdown ends, neither the close button nor back closes the alert.
        tap(close)
        alert.onBackPressed()
        assertTrue(alert.isShowing)
        // After 3.1 s the countdown is over and close works.
        idle(3100)
        tap(close)
        assertFalse(alert.isShowing)

        val adapter = CheckInAdapter(mutableListOf(CheckInfo(1, CheckStatus.CHECKED, 100, 0, 0, true)))
        // Set by hand because the holder is bound outside any RecyclerView.
        adapter.recyclerViewWidth = 700
        adapter.currentCheckDay = 1
        val holder = adapter.createViewHolder(FrameLayout(activity), 0)
        // bubbleAnimator is private and is read by reflection.
        val animator = CheckInAdapter::class.java.getDeclaredField("bubbleAnimator").apply { isAccessible = true }
        adapter.bindViewHolder(holder, 0)
        val first = animator.get(adapter) as ValueAnimator
        // The same row is bound twice; cancelAnimation must still stop the first animator, not
        // only the latest.
        adapter.bindViewHolder(holder, 0)
        adapter.cancelAnimation()
        assertFalse(first.isStarted)
    }

    @Test
    fun firstCupBadgeBecomesClaimableAndIsClaimed() {
        // With the voice off, the create listener below fails the test if any player is made.
        Constants.punchInVoiceEnable = false
        ShadowMediaPlayer.setCreateListener { _, _ -> throw AssertionError("sound played while off") }
        val activity = launch()
        idle(1000)
        // The first drink makes the first-cup badge claimable.
        drink(activity)
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_badge
        idle(500)
        val grid = activity.findViewById<RecyclerView>(R.id.badgeRecyclerView)
        fun cell(position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView
        assertEquals("可领取", cell(0).findViewById<TextView>(R.id.statusTextView).text.toString())
        cell(0).performClick()
        assertTrue(latestDialog() is BadgeAlert)
        // Claims from inside the badge alert.
        click(R.id.statusTextView)
        assertEquals("恭喜领取成功啦~", toast())
        // Claiming stores status 2 for the badge.
        assertEquals(2, HBMMKV.getInt("MMKV_FIRST_CUP_BADGE_STATUS", 0))
        // After a second tap, the claimed cell's status label is invisible.
        click(R.id.statusTextView)
        idle(500)
        assertEquals(View.INVISIBLE, cell(0).findViewById<View>(R.id.statusTextView).visibility)
        // Cell 2 is a badge not yet earned, so tapping it only shows the keep-going toast.
        cell(2).performClick()
        assertEquals("继续努力哦", toast())
    }

    @Test
    fun backTwiceWithinThreeSecondsExits() {
        val activity = launch()
        waitUntil("splash hidden") { activity.splashAdContainerHided }
        // The first back press shows the exit hint.
        activity.onBackPressed()
        assertEquals("再按一次退出程序", toast())
        // After 3.1 s the hint has run out, so the next press only shows it again.
        idle(3100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // A press within three seconds of the last one finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreatedActivityKeepsItsFourFragments() {
        HBMMKV.putBoolean("MMKV_HAS_AGREED_POLICY", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // After recreate the fragment manager holds exactly the four tab fragments, with none
        // added twice.
        assertEquals(4, controller.recreate().get().supportFragmentManager.fragments.size)
        controller.pause().stop().destroy()
    }
}
