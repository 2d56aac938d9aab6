/*
 * Starts the app as the launcher does and checks what it builds. One test checks the Application
 * class, the four tab titles and the visitor load, then saves a PNG of the screen. Another shows
 * and closes the same HBAlertDialog twice to prove the anti-leak listeners fire each time. The
 * last checks HBDateUtil.isSameWeek across a year boundary and that a chosen language reaches a
 * wrapped context.
 */
package com.ixvorix.waterduo

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prinotec.cnframework.AntiLeakOnShowListener
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.utils.HBDateUtil
import com.prinotec.cnframework.utils.HBLanguageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * The start: WalkerApplication from the manifest, the launcher activity with its tab bar; also
 * the README's start command, which keeps a PNG of the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {

    @Test
    fun startShowsTabsAndLoadsTheVisitor() {
        // Robolectric creates the Application class named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() is WalkerApplication)
        val activity = launch()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu
        assertEquals(listOf("首页", "徽章", "抽奖", "我的"), (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        // A rate above 0 shows that coins and rate loaded after the visitor's user info.
        waitUntil("visitor and coins") { UserInfoManager.userInfo != null && UserInfoManager.rate > 0 }
        waitUntil("splash hidden") { activity.splashAdContainerHided }
        // Gives the screen time to settle before it is drawn.
        idle(1000)

        val root = activity.window.decorView
        // The decor view has its size only after layout, which setup and the waits above provide.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The file is written relative to the working directory.
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun sameDialogShowsAndClosesTwiceWithItsAntiLeakListeners() {
        val activity = launch()
        var shows = 0
        var dismisses = 0
        val dialog = HBAlertDialog(activity).apply {
            // Each listener must still fire on the second show and dismiss, so both counts reach
            // 2.
            setOnShowListener(AntiLeakOnShowListener { shows++ })
            setAntiLeakOnDismissListener { dismisses++ }
        }
        repeat(2) { dialog.show(); idle(); dialog.dismiss(); idle() }
        assertEquals(2 to 2, shows to dismisses)
    }

    @Test
    fun sameWeekMindsTheYearAndTheChosenLanguageIsApplied() {
        // One day in milliseconds: 86,400,000.
        val day = 24 * 3600 * 1000L
        // A Wednesday: one day later is in the same week.
        val wednesday = GregorianCalendar(2025, Calendar.MARCH, 12).timeInMillis
        assertTrue(HBDateUtil.isSameWeek(wednesday, wednesday + day))
        // 364 days is exactly 52 weeks, so this lands on the same weekday a year later, and
        // matching the week number alone must not count as the same week.
        assertFalse(HBDateUtil.isSameWeek(wednesday, wednesday + 364 * day))
        // The one-argument form must also reject a time 364 days back.
        assertFalse(HBDateUtil.isSameWeek(System.currentTimeMillis() - 364 * day))

        // Choosing en-US must show both in the stored locale and in the configuration of a wrapped
        // context.
        HBLanguageUtil.changeLanguageLocale("en", "US")
        assertEquals(Locale.US, HBLanguageUtil.setupLanguageLocale())
        assertEquals(Locale.US, HBLanguageUtil.attachBaseContext(RuntimeEnvironment.getApplication()).resources.configuration.locales[0])
        // Sets the language back to empty when done.
        HBLanguageUtil.changeLanguageLocale("")
    }
}
