/*
 * Shows the page from the intent's url extra in a WebView under its own title bar, with the title
 * extra as its heading; back steps through page history before leaving the screen.
 */
package com.base.library.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.base.library.R

/** A web page under a title bar with a back button. */
class WebUI : FullUI() {

    lateinit var webView: WebView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_web)
        // Dark status-bar text over the title bar.
        setNightStatus()
        // FullUI draws under the status bar, so the title bar is padded by its height.
        initStatusBarHeight(findViewById(R.id.webTitleBar))
        findViewById<TextView>(R.id.webTitle).text = intent.getStringExtra("Title")
        findViewById<android.view.View>(R.id.webBack).setOnClickListener { onBackPressed() }
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Setting a plain client keeps link navigation inside this WebView.
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("Url")?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    companion object {
        fun start(context: Context, title: String?, url: String?) {
            val intent = Intent(context, WebUI::class.java)
                .putExtra("Title", title)
                .putExtra("Url", url)
            context.startActivity(intent)
        }
    }
}
