/*
 * Shows the privacy policy bundled in the app assets inside a WebView, reusing the fragment_subs
 * layout, with JavaScript and built-in zoom turned off. A plain WebViewClient keeps links opened
 * inside this WebView.
 */
package com.talberex.hadits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

class PrivacyFragment : Fragment()  {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_subs, container, false)
        val mWebView = rootView.findViewById<WebView>(R.id.mWebView)
        val webSettings = mWebView.getSettings()
        webSettings.setBuiltInZoomControls(false)
        webSettings.setJavaScriptEnabled(false)
        mWebView.setWebViewClient( WebViewClient() )
        mWebView.loadUrl("file:///android_asset/privacy_policy.html")
        return rootView
    }
}
