/*
 * Robolectric tests of the Me tab, feedback screen and invite-code screen. Each starts as a
 * visitor with an empty token. openMe launches the main activity, selects the Me tab and returns
 * the activity with the single MeFragment's view. The tests follow the header after a later login,
 * the long-click gate to the config viewer, switch states that outlive their activity, the list
 * rows, and an ad event after leaving. The feedback and invite-code screens are started directly
 * from their classes, without the tab.
 */
package com.ixvorix.waterduo

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixvorix.waterduo.common.AdEnableEvent
import com.ixvorix.waterduo.modules.me.ConfigActivity
import com.ixvorix.waterduo.modules.me.FeedbackActivity
import com.ixvorix.waterduo.modules.me.GeneralWebViewActivity
import com.ixvorix.waterduo.modules.me.InviteCodeActivity
import com.ixvorix.waterduo.modules.me.MeFragment
import com.ixvorix.waterduo.modules.me.PersonalInfoActivity
import com.prinotec.cnframework.mmkv.HBMMKV
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Me tab (job 8), feedback (11) and invite code (13). */
@RunWith(RobolectricTestRunner::class)
class MeTabTest : AppTest() {

    @Before
    fun visitor() {
        server.latestVersion = "2.3.0"
        // An empty token means no user, so the header starts in its logged-out state.
        UserInfoManager.token = ""
        HBMMKV.putBoolean("MMKV_KEY_RED_PACKAGE_FETCHED", true)
    }

    private fun openMe(): Pair<MainActivity, View> {
        val activity = launch()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_me
        // single() fails unless exactly one MeFragment is attached.
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single().requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Collects every descendant whose text contains the given string, case-insensitively.
     */
    private fun View.withText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun headerFollowsLoginAndSettingsHideTheAdConfigViewer() {
        val (activity, view) = openMe()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.loginTextView).visibility)
        assertEquals("记录每一天的喝水时光", view.text(R.id.inviteCodeTextView))
        // Visitors get no settings button: it is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.settingButton).visibility)

        val user = server.addUser()
        UserInfoManager.token = user.token
        // Refetches the user with the new token. The header fills in asynchronously, hence the
        // wait.
        UserInfoManager.updateUserInfo()
        waitUntil("user shown") { view.text(R.id.userNameTextView) == user.nickname }
        assertEquals("邀请码：${user.invitationCode}", view.text(R.id.inviteCodeTextView))
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.loginTextView).visibility)

        view.findViewById<View>(R.id.settingButton).performClick()
        // Builds the activity from the intent the settings click queued on the main activity.
        val info = start(PersonalInfoActivity::class.java, shadowOf(activity).nextStartedActivity)
        val trigger = info.findViewById<View>(R.id.adConfigTrigger)
        // Three long clicks start nothing. Only the fourth opens the config viewer.
        repeat(3) { trigger.performLongClick() }
        assertNull(shadowOf(info).nextStartedActivity)
        trigger.performLongClick()
        val config = start(ConfigActivity::class.java, shadowOf(info).nextStartedActivity)
        // The viewer's text must hold this key line of the ad configuration.
        assertTrue(config.findViewById<TextView>(R.id.configText).text.contains("\"walk_me_bottom_express\": {"))
    }

    @Test
    fun switchesKeepTheirStateInANewActivity() {
        // The drawable resource the switch image was made from, used to tell on from off.
        fun icon(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId
        val (_, view) = openMe()
        assertEquals(R.drawable.ic_switch_on, icon(view, R.id.hornSwitch))
        view.findViewById<View>(R.id.hornLayout).performClick()
        view.findViewById<View>(R.id.remindLayout).performClick()
        assertEquals(R.drawable.ic_switch_off, icon(view, R.id.remindSwitch))

        // A second launch makes a new activity and fragment, so matching icons show the states are
        // kept outside the view.
        val (_, again) = openMe()
        assertEquals(R.drawable.ic_switch_off, icon(again, R.id.hornSwitch))
        assertEquals(R.drawable.ic_switch_off, icon(again, R.id.remindSwitch))
        again.findViewById<View>(R.id.remindLayout).performClick()
        assertEquals(R.drawable.ic_switch_on, icon(again, R.id.remindSwitch))
        // The horn switch was toggled once and the remind switch twice, which leaves these two
        // flags false and true.
        assertFalse(Constants.punchInVoiceEnable)
        assertTrue(Constants.drinkRemindEnable)
    }

    @Test
    fun rowsOpenFeedbackCopyTheShownNumberOpenPolicyPagesAndAdShows() {
        val (activity, view) = openMe()
        waitUntil("bottom ad") { view.findViewById<View>(R.id.adContainer).withText("广告").isNotEmpty() }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.container).visibility)
        val rows = view.findViewById<RecyclerView>(R.id.meRecyclerView)
        // Scrolls and idles so the row at position i is bound. The !! fails if it still has no
        // view holder.
        fun row(i: Int): View {
            rows.scrollToPosition(i)
            idle()
            return rows.findViewHolderForAdapterPosition(i)!!.itemView
        }

        row(0).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        row(1).performClick()
        // The clipboard's first item must equal the number shown in row 1's description.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(row(1).text(R.id.descTextView), clip.getItemAt(0).text.toString())
        assertEquals("QQ号复制成功", toast())
        // Rows 2 and 3 open the web screen, each on its own asset page.
        for ((i, page) in listOf(2 to "protocol.html", 3 to "service.html")) {
            row(i).performClick()
            val web = start(GeneralWebViewActivity::class.java, shadowOf(activity).nextStartedActivity)
            assertEquals("file:///android_asset/$page", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            // Opening the asset throws if the file is not packaged, so the URL points at a real
            // page.
            activity.assets.open(page).close()
        }
    }

    @Test
    fun anAdLandingAfterLeavingIsDropped() {
        val (_, view) = openMe()
        // Waits for the ad to fill first, so the posted event arrives on a tab that already shows
        // one.
        waitUntil("bottom ad") { view.findViewById<View>(R.id.adContainer).withText("广告").isNotEmpty() }
        EventBus.getDefault().post(AdEnableEvent())
        // Closing right after posting makes the event land on a closed screen. Passing means
        // idling 2 s throws nothing.
        closeActivities()
        idle(2000)
    }

    @Test
    fun feedbackRefusesEmptyTextAndSendsTheRest() {
        val screen = start(FeedbackActivity::class.java)
        val send = screen.findViewById<View>(R.id.confirmButton)
        // An empty field gets a toast and the screen stays open.
        send.performClick()
        assertEquals("反馈内容不能为空哦~", toast())
        screen.findViewById<EditText>(R.id.feedbackEditText).setText("提醒再多一点")
        send.performClick()
        // The screen finishes only after a successful send.
        waitUntil("sent") { screen.isFinishing }
        assertEquals("提交成功，感谢您的宝贵建议~", toast())
        // The typed text must have reached the server.
        assertTrue("提醒再多一点" in server.feedbacks)
    }

    @Test
    fun inviteCodeRefusesOwnCodeAndTakesAnothersUsers() {
        val me = server.addUser()
        val other = server.addUser()
        // Only me is signed in, so submitting me's own code is the refused case.
        UserInfoManager.token = me.token
        val screen = start(InviteCodeActivity::class.java)
        val root = screen.window.decorView
        val field = screen.findViewById<EditText>(R.id.inviteCodeEditText)
        field.setText(me.invitationCode)
        // Finds the submit button by its label; single() requires exactly one match.
        root.withText("立即提交").single().performClick()
        // The refusal comes as a dialog, not a toast.
        waitUntil("refusal") { latestDialog()?.isShowing == true }
        assertEquals("不能填写自己的邀请码", latestDialog()!!.findViewById<TextView>(R.id.descTextView).text.toString())
        latestDialog()!!.dismiss()
        // The clear button must empty the field before the other code is typed.
        root.withText("清空").single().performClick()
        assertEquals("", field.text.toString())

        field.setText(other.invitationCode)
        root.withText("立即提交").single().performClick()
        waitUntil("accepted") { screen.isFinishing }
        assertEquals("验证成功！", toast())
        // Exactly one inviter is recorded, and it is the other account.
        assertEquals(setOf(other.id), me.inviterIds)
    }
}
