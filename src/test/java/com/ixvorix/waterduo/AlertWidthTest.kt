/*
 * clipped walks a view tree and lists each visible, non-empty TextView whose width is less than
 * its one-line text plus horizontal padding. shown runs the looper so the dialog lays out, then
 * walks its window's decor view. The test opens three alerts in turn and expects the combined list
 * to be empty.
 */
package com.ixvorix.waterduo

import android.app.Dialog
import android.text.Layout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvorix.waterduo.common.view.SimpleAlert
import com.ixvorix.waterduo.modules.earn.TaskId
import com.ixvorix.waterduo.modules.earn.TaskType
import com.ixvorix.waterduo.modules.home.alert.GetCoinsSuccessAlert
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Alerts that jobs open show every label whole on a 360 dp wide phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlertWidthTest : AppTest() {

    private fun clipped(view: View): List<String> = when {
        // A hidden or gone view is skipped together with all its children.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { clipped(view.getChildAt(it)) }
        view is TextView && view.text.isNotEmpty() -> {
            // getDesiredWidth measures the text on one line with the view's paint, so a label that
            // wraps also counts as clipped.
            val needed = Layout.getDesiredWidth(view.text, view.paint) + view.totalPaddingLeft + view.totalPaddingRight
            // Each entry reads like 'text' 280 < 312.5, naming the label and both widths.
            if (view.width < needed) listOf("'${view.text}' ${view.width} < $needed") else emptyList()
        }
        else -> emptyList()
    }

    private fun shown(alert: Dialog): List<String> {
        idle()
        return clipped(alert.window!!.decorView)
    }

    @Test
    fun coinsUpgradeAndShortSimpleAlertsShowEveryLabelWhole() {
        // A server offering 2.3.1 brings up the upgrade alert first.
        val activity = launchToUpgradeOffer("2.3.1")
        val upgrade = shown(latestDialog()!!)
        activity.getCoins(TaskType.EVERY_DAY, TaskId.SPORT_DRINK)
        waitUntil("coins alert") { latestDialog() is GetCoinsSuccessAlert }
        val coins = shown(latestDialog()!!)
        // A short SimpleAlert is built directly and shown.
        val simple = shown(SimpleAlert(activity, "金币不足", "好的", "取消").apply { show() })
        assertEquals(emptyList<String>(), upgrade + coins + simple)
    }
}
