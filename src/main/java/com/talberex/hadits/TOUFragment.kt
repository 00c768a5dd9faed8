/*
 * Displays the bundled terms-of-use HTML asset in a WebView, with JavaScript and built-in zoom
 * controls turned off.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

class TOUFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_subs, container, false)
        val myWebView = v.findViewById<WebView>(R.id.mWebView)
        val webSettings = myWebView.settings
        webSettings.builtInZoomControls = false
        webSettings.javaScriptEnabled = false
        myWebView.webViewClient = WebViewClient()
        myWebView.loadUrl("file:///android_asset/terms_of_use.html")
        return v
    }
}
