/*
 * Opens one page in a JavaScript-enabled WebView built only from the launching intent's extras:
 * web_url is loaded, a_fyn "Y" hides the status bar, and a_ifscript "Y" makes each finished page
 * run a_script; the two subclasses add nothing.
 */
package com.zaltenia.main.app

import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** Shows web_url; runs a_script once the page has loaded when a_ifscript is "Y"; full screen when a_fyn is "Y". */
open class MainWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any other value, or a missing extra, keeps the normal window with its status bar.
        if ("Y" == intent.getStringExtra("a_fyn")) {
            @Suppress("DEPRECATION")
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Read on every finished load, so each reload or navigation runs the script again.
                if ("Y" == intent.getStringExtra("a_ifscript")) {
                    view.evaluateJavascript(intent.getStringExtra("a_script") ?: "", null)
                }
            }
        }
        setContentView(webView)
        // Loading starts after the client is set, so the first page's finish reaches the callback
        // above.
        webView.loadUrl(intent.getStringExtra("web_url") ?: "")
    }
}

class MainWebViewActivity2 : MainWebViewActivity()

class MainWebViewActivity3 : MainWebViewActivity()
