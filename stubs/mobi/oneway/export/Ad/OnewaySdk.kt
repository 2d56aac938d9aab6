// Stand-in for the OneWay ad SDK (mobi.oneway.export): configuration that rewarded ads need before loading.
package mobi.oneway.export.Ad

import android.content.Context

object OnewaySdk {
    internal var appId: String? = null

    fun configure(context: Context, appId: String) {
        this.appId = appId
    }

    fun setDebugMode(debug: Boolean) {}
}
