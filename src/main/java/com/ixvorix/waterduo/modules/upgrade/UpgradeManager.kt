/*
 * Checks a server for a newer app build, offers it in a dialog, downloads the package into a cache
 * file and hands it to the system installer. checkUpgrade stores a flag in HBMMKV before it asks
 * for version info, then sends a positive answer through showUpgradeAlert to UpgradeAlert. The
 * dialog's confirm button starts a streaming Retrofit download whose callback runs on its own
 * single-thread executor, while view changes are posted back through the shared handler. A
 * completed download goes to installApp and closes the dialog; a failed request, a non-success
 * response or a thrown error shows an error text and re-enables the button so the user can try
 * again.
 */
package com.ixvorix.waterduo.modules.upgrade

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.FileProvider

import com.prinotec.cnframework.HBActivity
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.mmkv.HBMMKV
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.request.BaseCallback
import com.ixvorix.waterduo.request.ResultData
import com.ixvorix.waterduo.request.UserRequestHelper

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

object UpgradeManager {

    /**
     * Joined with a version string to form the flag key that marks the check as done.
     */
    private const val MMKV_HAS_CHECKED_UPGRADE_PREFIX = "MMKV_HAS_CHECKED_UPGRADE_PREFIX_"
    /**
     * Bound to the Looper of the thread that first initialises this object; the view updates
     * posted from the download thread rely on that being the main thread.
     */
    private val handler = Handler()

    fun checkUpgrade(activity: HBActivity) {
        // The upgrade check runs only once per installed version
        val key = "${MMKV_HAS_CHECKED_UPGRADE_PREFIX}2.3.0"
        if (HBMMKV.getBoolean(key, false)) {
            return
        }
        // The flag is saved before the request is sent, so a failed or unanswered request is not
        // retried for this key.
        HBMMKV.putBoolean(key, true)

        UserRequestHelper.getNewVersionInfo(object : BaseCallback() {
            override fun onResponseSucceed(resultData: ResultData) {
                // Missing fields fall back to 0 or an empty string, and an empty description or
                // URL later stops the dialog.
                val jsonObject = resultData.data as JSONObject
                val isNeedUpgrade = jsonObject.optInt("is_need_upgrade", 0) == 1
                val versionName = jsonObject.optString("version")
                // Example: flag 1 with version "2.10.0" compares greater than "2.3.0" and shows
                // the alert; version "2.3.0" or flag 0 shows nothing.
                if (isNeedUpgrade && compareVersion(versionName, "2.3.0") > 0) {
                    val upgradeDesc = jsonObject.optString("description")
                    val apkUrl = jsonObject.optString("apk_url")
                    showUpgradeAlert(activity, upgradeDesc, apkUrl)
                }
            }
        })
    }

    /**
     * Compares dotted versions part by part as numbers, so "2.10.0" is newer than "2.3.0".
     */
    private fun compareVersion(version: String, other: String): Int {
        // Parts that are not plain numbers, such as "3-beta", count as 0.
        val parts = version.split(".").map { it.toIntOrNull() ?: 0 }
        val otherParts = other.split(".").map { it.toIntOrNull() ?: 0 }
        // The shorter list is padded with zeros, so "2.3" equals "2.3.0", and the first unequal
        // part decides the sign.
        for (i in 0 until maxOf(parts.size, otherParts.size)) {
            val result = parts.getOrElse(i) { 0 }.compareTo(otherParts.getOrElse(i) { 0 })
            if (result != 0) {
                return result
            }
        }
        return 0
    }

    fun showUpgradeAlert(activity: HBActivity, upgradeDesc: String, apkUrl: String) {
        if (upgradeDesc.isEmpty() || apkUrl.isEmpty()) {
            return
        }
        val alert = UpgradeAlert(activity, upgradeDesc, apkUrl)
        alert.ownerActivity = activity
        activity.showDialog(alert)
    }

    interface DownloadApk {
        @Streaming
        @GET
        fun downloadApk(@Url url: String): Call<ResponseBody>
    }

    /**
     * Shows the release text; confirming downloads the package and then launches the installer.
     */
    class UpgradeAlert(
        context: Context,
        private val upgradeDesc: String,
        private val apkUrl: String
    ) : HBAlertDialog(context) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.alert_upgrade)
            findViewById<TextView>(R.id.content).text = upgradeDesc
            findViewById<AppCompatButton>(R.id.cancelButton).setOnClickListener {
                dismiss()
            }
            // The button is disabled and set to 0% before the download starts, so each tap starts
            // at most one download, and only the error paths turn it back on.
            findViewById<AppCompatButton>(R.id.confirmButton).setOnClickListener {
                findViewById<AppCompatButton>(R.id.confirmButton).text = "下载：0%"
                findViewById<AppCompatButton>(R.id.confirmButton).isClickable = false
                findViewById<AppCompatButton>(R.id.confirmButton).isEnabled = false
                Toast.makeText(context, "下载安装包中", Toast.LENGTH_LONG).show()
                downloadApk()
            }
        }

        private fun downloadApk() {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.content).visibility = View.INVISIBLE

            // Retrofit needs a base URL to build; a relative apkUrl would be resolved against it.
            val baseUrl = "https://apk-storage.example/"
            // One callback runs on this executor; it is shut down as that callback starts, which
            // lets the callback finish and then ends the thread.
            val executor = Executors.newSingleThreadExecutor()
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(executor)
                .build()
            val request = retrofit.create(DownloadApk::class.java)
            request.downloadApk(apkUrl).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    executor.shutdown()
                    // If the dialog was dismissed while the request ran, the body is closed and
                    // nothing is written.
                    if (!isShowing) {
                        response.body()?.close()
                        return
                    }
                    Log.d("UpgradeManager", "download apk response.code() : ${response.code()} \n response.message() : ${response.message()}")
                    if (response.isSuccessful) {
                        var fos: FileOutputStream? = null
                        try {
                            // External cache is preferred and internal cache is the fallback; the
                            // fixed file name means each download replaces the last one.
                            val file: File = if (context.externalCacheDir != null) {
                                File("${context.externalCacheDir?.path}/Download/" + "waterduo_download.apk")
                            } else {
                                val cachePath = context.cacheDir.path
                                File("$cachePath/Download/waterduo_download.apk")
                            }
                            // createNewFile needs the parent folder, which mkdir creates one level
                            // deep when it is missing.
                            if (file.exists()) {
                                file.delete()
                            } else {
                                val fileDir = file.parentFile
                                if (fileDir != null && !fileDir.exists()) {
                                    fileDir.mkdir()
                                }
                            }
                            file.createNewFile()
                            fos = FileOutputStream(file)
                            val inputStream = response.body()?.byteStream()
                            inputStream ?: return
                            val buffer = ByteArray(1024 * 8)
                            var len: Int
                            var currentLength = 0
                            val totalLength = response.body()?.contentLength() ?: 0L
                            // Example: after 4,000,000 of 8,000,000 bytes, 4,000,000 / 8,000,000 =
                            // 0.5, times 100 gives a button text ending in 50%.
                            while (inputStream.read(buffer).also { len = it } != -1) {
                                fos.write(buffer, 0, len)
                                currentLength += len

                                // A length of -1 (not sent) or 0 gives no percentage to show.
                                if (totalLength > 0) handler.post {
                                    findViewById<AppCompatButton>(R.id.confirmButton).text = "下载：${((currentLength / totalLength.toFloat()) * 100).toInt()}%"
                                }
                                Log.d("ConfigManager", "currentLength:$currentLength totalLength:$totalLength")
                            }

                            // Posted after the progress updates, so the handler runs install and
                            // dismiss once those queued updates have run.
                            handler.post {
                                installApp(file)
                                dismiss()
                            }
                            // Returning skips the error UI below, while finally still closes the
                            // file stream and the body.
                            return
                        } catch (e: Exception) {
                            // A file or stream error lands here, and after cleanup the code falls
                            // through to the error UI.
                            e.printStackTrace()
                        } finally {
                            fos?.close()
                            response.body()?.close()
                        }
                    }

                    // Reached for non-success responses and caught exceptions: the content text
                    // comes back with an error message, and the button becomes a retry button.
                    handler.post {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.content).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.content).text = context.getString(R.string.net_work_upgrade_error_string)
                        findViewById<AppCompatButton>(R.id.confirmButton).text = context.getString(R.string.net_work_error_button_string)
                        findViewById<AppCompatButton>(R.id.confirmButton).isClickable = true
                        findViewById<AppCompatButton>(R.id.confirmButton).isEnabled = true
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    // The executor is shut down here as well, because only one callback runs on
                    // it; the view is reset the same way as for a failed response.
                    executor.shutdown()
                    handler.post {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.content).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.content).text = context.getString(R.string.net_work_upgrade_error_string)

                        findViewById<AppCompatButton>(R.id.confirmButton).text = context.getString(R.string.net_work_error_button_string)
                        findViewById<AppCompatButton>(R.id.confirmButton).isClickable = true
                        findViewById<AppCompatButton>(R.id.confirmButton).isEnabled = true
                    }
                    Log.d("UpgradeManager", "download apk error code: ${throwable.message}")
                }
            })
        }

        /**
         * From Android N the package is passed as a content URI from FileProvider with a read
         * grant, because file URIs can no longer be handed to other apps there; older versions
         * take the file URI directly. The authority must match a FileProvider registered for this
         * package.
         */
        fun installApp(file: File) {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".WalkerFileProvider",
                    file
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setDataAndType(
                    Uri.fromFile(file),
                    "application/vnd.android.package-archive"
                )
            }
            context.startActivity(intent)
        }
    }
}
