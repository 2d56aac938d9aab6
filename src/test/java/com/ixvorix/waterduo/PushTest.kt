/*
 * Robolectric tests check whether a push token reaches the app server, depending on the device
 * maker. LazyApplication ON delays creating the Application until startOn has set the manufacturer
 * and brand, so the app's push setup sees that maker. Huawei, OPPO and vivo must each report a
 * token with their brand type and prefix. Another maker must add no token within 2 s.
 */
package com.ixvorix.waterduo

import android.app.Application
import com.prinotec.pushunion.HBHmsMessageService
import com.prinotec.pushunion.HBPushManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowBuild

/** Push: the app starts on a device of each maker; the vendor's token reaches the app server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushTest : AppTest() {

    private fun startOn(maker: String): Application {
        // Must come before getApplication, which creates the app on first access.
        ShadowBuild.setManufacturer(maker)
        ShadowBuild.setBrand(maker)
        return RuntimeEnvironment.getApplication()
    }

    /**
     * Passes on any reported token with the brand type and this prefix, whichever reached the
     * server first.
     */
    private fun waitForToken(brandType: Int, prefix: String) =
        waitUntil("$prefix token reported") { server.pushTokens.any { it.brandType == brandType && it.token.startsWith(prefix) } }

    @Test
    fun huaweiTokenFromItsMessageServiceIsReported() {
        val app = startOn("HUAWEI")
        // The host starts the service that HMS hands its token to.
        Robolectric.buildService(HBHmsMessageService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        waitForToken(HBPushManager.BRAND_TYPE_HUAWEI, "huawei-")
    }

    @Test
    fun oppoTokenIsReported() {
        startOn("OPPO")
        waitForToken(HBPushManager.BRAND_TYPE_OPPO, "oppo-")
    }

    @Test
    fun vivoTokenIsReported() {
        startOn("vivo")
        waitForToken(HBPushManager.BRAND_TYPE_VIVO, "vivo-")
    }

    @Test
    fun otherMakersReportNothing() {
        // Counted before startup so only tokens added by this start are compared.
        val before = server.pushTokens.size
        startOn("Google")
        idle(2000)
        assertEquals(before, server.pushTokens.size)
    }
}
