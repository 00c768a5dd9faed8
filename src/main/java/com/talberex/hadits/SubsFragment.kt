/*
 * Builds a WebView with JavaScript and built-in zoom controls turned off. It loads a bundled HTML
 * file from the assets folder into it.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows the subscription conditions page from the app assets.
 */
class SubsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_subs, container, false)
        val myWebView = v.findViewById<WebView>(R.id.mWebView)
        val webSettings = myWebView.settings
        webSettings.builtInZoomControls = false
        webSettings.javaScriptEnabled = false
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to an
        // external browser.
        myWebView.webViewClient = WebViewClient()
        myWebView.loadUrl("file:///android_asset/iap_subscription_conditions.html")
        return v
    }

}
