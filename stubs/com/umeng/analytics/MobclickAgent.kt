// Stand-in for Umeng analytics: records the events it is given in memory (events) for tests to read.
package com.umeng.analytics

import android.content.Context
import java.util.Collections

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL }

    var pageMode = PageMode.AUTO
        private set

    /** Event id to its label (String) or attributes (Map). */
    val events: MutableList<Pair<String, Any>> = Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }

    @JvmStatic
    fun onEvent(context: Context, eventID: String, label: String) {
        events += eventID to label
    }

    @JvmStatic
    fun onEvent(context: Context, eventID: String, map: Map<String, String>) {
        events += eventID to HashMap(map)
    }
}
