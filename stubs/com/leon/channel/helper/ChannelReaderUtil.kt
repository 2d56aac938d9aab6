// Stand-in for the com.leon.channel reader: reads the channel from the installed APK's META-INF/channel entry.
package com.leon.channel.helper

import android.content.Context
import java.io.File
import java.util.zip.ZipFile

object ChannelReaderUtil {
    @JvmStatic
    fun getChannel(context: Context): String? = try {
        val apk = File(context.applicationInfo.sourceDir ?: "")
        ZipFile(apk).use { zip ->
            zip.getEntry("META-INF/channel")?.let { e -> zip.getInputStream(e).bufferedReader().use { it.readText().trim() } }
        }?.ifEmpty { null }
    } catch (e: Exception) {
        null
    }
}
