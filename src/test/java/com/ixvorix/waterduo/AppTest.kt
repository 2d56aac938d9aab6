package com.ixvorix.waterduo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import com.ixvorix.waterduo.modules.upgrade.UpgradeManager
import com.prinotec.cnframework.mmkv.HBMMKV
import localserver.Account
import localserver.LocalServer
import org.junit.After
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Runs the app as the host does, against the local server stand-in: the setting points both
 * servers at it before the first Application starts.
 */
abstract class AppTest {

    private val controllers = mutableListOf<ActivityController<*>>()

    /** Starts the manifest's launcher activity, past the consent dialog unless asked. */
    fun launch(agreed: Boolean = true): MainActivity {
        HBMMKV.putBoolean("MMKV_HAS_AGREED_POLICY", agreed)
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        return start(Class.forName(name) as Class<MainActivity>, intent)
    }

    /** Starts past the red packet with the server offering a newer version, until its alert shows. */
    fun launchToUpgradeOffer(version: String): MainActivity {
        HBMMKV.putBoolean("MMKV_KEY_RED_PACKAGE_FETCHED", true)
        server.latestVersion = version
        return launch().also { waitUntil("upgrade offer") { latestDialog() is UpgradeManager.UpgradeAlert } }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        return controller.get()
    }

    /** Runs the main looper, with time going on, until the condition holds. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the app's start-up user-info load land first, so it can't overwrite a test's login. */
    fun awaitStartUpUserInfo() {
        UserInfoManager.userInfo = null
        waitUntil("start-up user info") { UserInfoManager.userInfo != null }
    }

    /** Logs in as a server user, as a WeChat login leaves it: token stored, user info loaded. */
    fun login(user: Account): Account {
        UserInfoManager.token = user.token
        UserInfoManager.updateUserInfo()
        waitUntil("user info") { UserInfoManager.userInfo?.id == user.id }
        return user
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    @After
    fun closeActivities() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    companion object {
        lateinit var server: LocalServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            if (!::server.isInitialized) {
                // As on a device, Retrofit answers on the main looper: it looks for Dalvik once.
                val vm = System.getProperty("java.vm.name")
                System.setProperty("java.vm.name", "Dalvik")
                Class.forName("retrofit2.Platform")
                System.setProperty("java.vm.name", vm)
                server = LocalServer.start()
                System.setProperty("waterduo.app_server", server.url)
                System.setProperty("waterduo.ad_server", server.adUrl)
            }
        }
    }
}
