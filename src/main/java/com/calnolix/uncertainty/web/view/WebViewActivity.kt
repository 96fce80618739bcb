/*
 * Hosts a WebView that loads the "link" extra, shows the "title" extra, and exposes a
 * WebJsInterface to page scripts under the name Pill. On each resume the activity registers itself
 * as AGM.topActivity, which Operation needs to show dialogs and start screens. loading and
 * fullScreen let outside code toggle the spinner and the title bar.
 */
package com.calnolix.uncertainty.web.view

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

import com.calnolix.uncertainty.databinding.ActivityWebViewBinding
import com.calnolix.uncertainty.global.AGM
import com.calnolix.uncertainty.web.viewModel.WebJsInterface

class WebViewActivity: AppCompatActivity() {
    private val binding by lazy { ActivityWebViewBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupUI()
    }

    override fun onPause() {
        super.onPause()

        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        // This is set on resume rather than in onCreate, so returning to this screen from another
        // one makes it the target again.
        AGM.topActivity = this

        binding.webView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is released after the activity's own teardown, so no call on binding.webView
        // may follow this.
        binding.webView.destroy()
    }

    private fun setupUI() {
        binding.webView.apply {
            webChromeClient = WebChromeClient()
            webViewClient = WebViewClient()
            settings.domStorageEnabled = true
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false

            val webJsInterface = WebJsInterface(this@WebViewActivity)
            // The reference is assigned before loadUrl below, so no page script can run before the
            // bridge has its WebView.
            webJsInterface.webView = this
            addJavascriptInterface(webJsInterface, "Pill")
        }

        intent.getStringExtra("link")?.let {
            binding.webView.loadUrl(it)
        }

        intent.getStringExtra("title")?.let {
            binding.titleTextView.text = it
        }
    }

    fun loading(show: Boolean) {
        binding.loadingView.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun fullScreen(full: Boolean) {
        binding.titleTextView.visibility = if (full) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }
}
