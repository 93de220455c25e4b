/*
 * Builds its only view, a WebView with JavaScript enabled, in code and loads the extra's URL into
 * it once in onCreate.
 */
package com.jalrezo.jdaaslive.view

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the page given in the "webURL" extra; links open in the same WebView.
 */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myWebView = WebView(this)
        setContentView(myWebView)
        myWebView.settings.javaScriptEnabled = true

        myWebView.webViewClient = object : WebViewClient() {
            // Returning true after loading the URL stops the system from passing the link on to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        myWebView.loadUrl(intent.getStringExtra("webURL").toString())
    }
}
