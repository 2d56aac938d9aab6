/*
 * Drives WeChat login and binding against the local server. weixinReplies delivers a signed
 * SendAuth reply to WXEntryActivity. Its state, wx_login or wx_bind, picks the flow, and its code
 * matches the one given to server.addUser. loggedIn makes a server user and signs in through
 * AppTest.login. Each test then checks both the screen and the server's Account fields.
 */
package com.ixvorix.waterduo

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixvorix.waterduo.common.view.SimpleAlert
import com.ixvorix.waterduo.modules.login.WeixinLoginAlert
import com.ixvorix.waterduo.modules.me.PersonalInfoActivity
import com.ixvorix.waterduo.wxapi.WXEntryActivity
import com.prinotec.cnframework.mmkv.HBMMKV
import com.tencent.mm.opensdk.modelmsg.SendAuth
import localserver.Account
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.security.MessageDigest

/** WeChat login from the Me header, and the personal info page: copy, bind, conflict, log out, unregister. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class AccountTest : AppTest() {

    /**
     * The toast the app shows when WeChat is missing, which is the case under Robolectric. Every
     * login or bind tap therefore ends here, and only the reply that follows completes the flow.
     */
    private val notInstalled = "您的设备未安装微信客户端"

    /** Plays WeChat: its auth reply, signed the way the SDK's handleIntent checks it, to WXEntryActivity. */
    private fun weixinReplies(state: String, code: String) {
        // content, SDK version 1 and pkg feed both the checksum and the extras below, so a change
        // to one must be made in both places.
        val content = "weixin://oauth"
        val pkg = "com.tencent.mm"
        // The MD5 covers characters 1 to 8 of the joined string and is sent as the bytes of its
        // lowercase hex text.
        val sum = MessageDigest.getInstance("MD5").digest("${content}1${pkg}mMcShCsTr".substring(1, 9).toByteArray())
            .joinToString("") { "%02x".format(it) }.toByteArray()
        // SendAuth.Resp writes the given state and code into the bundle that WXEntryActivity
        // unpacks.
        val extras = Bundle().also { SendAuth.Resp().apply { this.state = state; this.code = code }.toBundle(it) }
        // The reply arrives as a fresh start of WXEntryActivity, which is how it reaches the app
        // here.
        start(
            WXEntryActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", pkg).putExtra("_mmessage_checksum", sum)
        )
    }

    /**
     * Every test body therefore begins with the visitor's user info already loaded.
     */
    @Before
    fun startUpLoaded() = awaitStartUpUserInfo()

    /**
     * With a null weixinCode the user has no WeChat bound, so the info page offers binding.
     */
    private fun loggedIn(weixinCode: String? = null): Account = login(server.addUser(weixinCode))

    /**
     * getChildAt counts the RecyclerView's attached children. i matches an adapter position only
     * while no row above it has been recycled off screen.
     */
    private fun PersonalInfoActivity.row(i: Int): View = findViewById<RecyclerView>(R.id.recyclerView).getChildAt(i)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun weixinLoginFromMeHeader() {
        // An empty token starts as a visitor, so tapping the header opens the WeChat login alert.
        UserInfoManager.token = ""
        // Coins set on the server let the last step check that coins load after login.
        val user = server.addUser("me1").apply { coins = 4321 }
        val main = launch()
        waitUntil("splash hidden") { main.splashAdContainerHided }
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_me
        // Lets the tab switch settle before the header is tapped.
        idle(1000)
        main.findViewById<View>(R.id.userClickRegion).performClick()
        (latestDialog() as WeixinLoginAlert).findViewById<View>(R.id.loginTextView).performClick()
        // The login tap only reaches the not-installed toast.
        assertEquals(notInstalled, toast())

        // Code me1 matches the user added above, so the server signs in as that account.
        weixinReplies("wx_login", "me1")
        val name = main.findViewById<TextView>(R.id.userNameTextView)
        waitUntil("header shows the user") { name.isShown && name.text == user.nickname }
        assertEquals("邀请码：${user.invitationCode}", main.window.decorView.text(R.id.inviteCodeTextView))
        // Checks that the token was persisted under the login key, not only held in memory.
        assertEquals(user.token, HBMMKV.getString("MMKV_USER_LOGIN_TOKEN", ""))
        // Coins load after the user info, so they need their own wait.
        waitUntil("coins loaded") { UserInfoManager.coins == 4321 }
    }

    @Test
    fun personalInfoCopiesInviteCodeAndBindsWeixin() {
        val user = loggedIn()
        val info = start(PersonalInfoActivity::class.java)
        // The row order the steps below rely on: 2 is the invite code and 3 is WeChat.
        assertEquals(listOf("头像", "用户名", "我的邀请码", "微信号", "隐私条款", "服务协议"), (0..5).map { info.row(it).text(R.id.title) })
        info.row(2).performClick()
        // primaryClip is null if the tap copied nothing, which fails the test at this line.
        val clip = (info.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        assertEquals(user.invitationCode, clip.toString())
        assertEquals("邀请码复制成功", toast())

        // 去绑定 means not yet bound; the row turns to 已绑定 once the server accepts.
        assertEquals("去绑定", info.row(3).text(R.id.desc))
        info.row(3).performClick()
        assertEquals(notInstalled, toast())
        // Code pi1 is stored on the server as weixinId wx_pi1.
        weixinReplies("wx_bind", "pi1")
        waitUntil("row shows bound") { info.row(3).text(R.id.desc) == "已绑定" }
        assertEquals("wx_pi1", user.weixinId)
    }

    @Test
    fun bindConflictForceBinds() {
        // Another account already holds the WeChat code taken, so binding it to the logged-in user
        // conflicts.
        val other = server.addUser("taken")
        val user = loggedIn()
        val info = start(PersonalInfoActivity::class.java)
        weixinReplies("wx_bind", "taken")
        // The conflict appears as a SimpleAlert, and its confirm button forces the bind.
        waitUntil("conflict alert") { latestDialog() is SimpleAlert }
        latestDialog()!!.findViewById<View>(R.id.confirmButton).performClick()
        waitUntil("row shows bound") { info.row(3).text(R.id.desc) == "已绑定" }
        assertEquals("wx_taken", user.weixinId)
        // Forcing moves the WeChat id, which empties the other account's weixinId.
        assertEquals("", other.weixinId)
    }

    @Test
    fun logOutThenUnregister() {
        loggedIn()
        // Row 6 comes after the six titled rows checked earlier; tapping it logs out at once.
        start(PersonalInfoActivity::class.java).row(6).performClick()
        assertEquals("", UserInfoManager.token)
        assertNull(UserInfoManager.userInfo)

        val user = loggedIn()
        // The menu opens an alert whose cancel button carries the unregister label.
        start(PersonalInfoActivity::class.java).findViewById<View>(R.id.menu).performClick()
        val cancel = latestDialog()!!.findViewById<TextView>(R.id.cancelButton)
        assertEquals("注销", cancel.text.toString())
        cancel.performClick()
        // Unregistering waits for the server, so the token is still set right after the tap.
        assertEquals("still logged in until the server answers", user.token, UserInfoManager.token)
        // The server user must be gone before the app clears its token.
        waitUntil("server user deleted, then logged out") { user !in server.users && UserInfoManager.token.isEmpty() }
        assertNull(UserInfoManager.userInfo)
    }
}
