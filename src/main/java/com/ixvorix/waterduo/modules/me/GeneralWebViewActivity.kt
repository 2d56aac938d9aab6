/*
 * Shows a web page whose URL and optional title arrive as intent extras, with the toolbar title
 * defaulting to the privacy-policy string. Without a URL extra, only the toolbar is shown. Link
 * navigation stays inside the WebView. A load error reveals an error layer, and its button hides
 * the layer and reloads the URL from the intent.
 */
package com.ixvorix.waterduo.modules.me

import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.ixvorix.waterduo.BaseActivity
import com.ixvorix.waterduo.R

class GeneralWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_webview)
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.privacy_policy)
        findViewById<ImageView>(R.id.toolbarBack).setOnClickListener {
            finish()
        }
        val intent = intent ?: return
        // The title extra replaces the default title only when it is present.
        if (intent.getStringExtra(EXTRA_KEY_TITLE) != null) {
            findViewById<TextView>(R.id.toolbarTitle).text = intent.getStringExtra(EXTRA_KEY_TITLE)
        }
        // This return happens before any WebView setup, so a missing URL leaves the WebView
        // unconfigured and blank.
        val url = intent.getStringExtra(EXTRA_KEY_URL) ?: return

        // web view config
        findViewById<WebView>(R.id.webView).apply {
            settings.apply {
                cacheMode = WebSettings.LOAD_DEFAULT
                loadWithOverviewMode = true
                blockNetworkImage = false
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            webViewClient = object : WebViewClient() {
                // Loading the URL here and returning true keeps clicked links inside this WebView
                // instead of passing them to another app.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }

                // This callback fires for failed subresource requests as well as the main page, so
                // a single broken resource can also bring up the error layer.
                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                    val layer = this@GeneralWebViewActivity.findViewById<RelativeLayout>(R.id.networkErrorLayer)
                    layer.visibility = View.VISIBLE
                }
            }
        }
        findViewById<WebView>(R.id.webView).loadUrl(url)
        // Retry always reloads the starting URL captured above, not whatever page the user had
        // navigated to.
        findViewById<AppCompatButton>(R.id.networkErrorButton).setOnClickListener {
            val layer = findViewById<RelativeLayout>(R.id.networkErrorLayer)
            layer.visibility = View.INVISIBLE
            findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    companion object {
        const val EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE"
        const val EXTRA_KEY_URL = "EXTRA_KEY_URL"
    }
}
