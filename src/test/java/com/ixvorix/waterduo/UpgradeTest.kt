/*
 * Two Robolectric tests. The first launches until the upgrade alert offers a newer version. It
 * empties the server's APK so the download fails, checks the alert's error state, restores the
 * bytes and retries. Then it checks the install intent and the file behind it. The second feeds a
 * reply whose data is null straight into a BaseCallback and checks which handler runs and with
 * what value.
 */
package com.ixvorix.waterduo

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.ixvorix.waterduo.modules.upgrade.UpgradeManager
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.RequestManager
import com.ixvorix.waterduo.request.ResultData
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Callback
import retrofit2.Response

/** Upgrade after the splash (job 14, slip 9). */
@RunWith(RobolectricTestRunner::class)
class UpgradeTest : AppTest() {

    @Test
    fun newerVersionIsOfferedAndInstalledAfterAFailedDownloadIsRetried() {
        // The server reports 2.10.0, which the alert must name as the new version.
        val activity = launchToUpgradeOffer("2.10.0")
        val alert = latestDialog()!!
        val content = alert.findViewById<TextView>(R.id.content)
        val button = alert.findViewById<Button>(R.id.confirmButton)
        assertEquals("发现新版本 2.10.0", content.text.toString())

        val apk = server.apkBytes
        // An empty APK makes the first download fail. The real bytes are kept in apk for the retry
        // and the final comparison.
        server.apkBytes = ByteArray(0)
        button.performClick()
        // The label shows 0% as soon as the download begins.
        assertEquals("下载：0%", button.text.toString())
        // The button stays disabled while downloading, so its re-enabling marks the end of the
        // failed try.
        waitUntil("download error") { button.isEnabled }
        assertEquals("下载失败，请检查网络后重试", content.text.toString())
        assertEquals("重新下载", button.text.toString())

        server.apkBytes = apk
        button.performClick()
        // The alert closes once the install is started.
        waitUntil("install") { !alert.isShowing }
        assertEquals("下载：100%", button.text.toString())
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is served through the app's own file provider. The read grant lets the installer
        // open it, and the bytes read back must equal the server's.
        assertEquals("${activity.packageName}.WalkerFileProvider", install.data!!.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, activity.contentResolver.openInputStream(install.data!!)!!.readBytes())
    }

    @Test
    fun replyWhoseDataIsNullReachesItsHandler() {
        var data: Any? = null
        val callback: Callback<ResponseBody> = object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                data = resultData.data
            }

            override fun onResponseFailed() {
                data = "failed"
            }
        }
        // The call is only an argument for onResponse and is never executed.
        val call = RequestManager.retrofit.create(UpgradeManager.DownloadApk::class.java).downloadApk(server.url)
        callback.onResponse(call, Response.success("""{"code":0,"msg":"ok","data":null}""".toResponseBody()))
        // Null data must reach onResponseSucceed as an empty object printing "{}", not as null and
        // not through onResponseFailed.
        assertEquals("{}", data.toString())
    }
}
