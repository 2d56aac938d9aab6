package com.ixvorix.waterduo

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: WalkerApplication from the manifest, the launcher activity with its tab bar; also
 * the README's start command, which keeps a PNG of the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {

    @Test
    fun startShowsTabsAndLoadsTheVisitor() {
        assertTrue(RuntimeEnvironment.getApplication() is WalkerApplication)
        val activity = launch()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu
        assertEquals(listOf("首页", "徽章", "抽奖", "我的"), (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        waitUntil("visitor and coins") { UserInfoManager.userInfo != null && UserInfoManager.rate > 0 }
        waitUntil("splash hidden") { activity.splashAdContainerHided }
        idle(1000)

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
