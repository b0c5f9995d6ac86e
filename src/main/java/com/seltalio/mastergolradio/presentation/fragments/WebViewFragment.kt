/*
 * Shows a web page inside a fragment, with a loading indicator that follows page loads.
 * newInstance puts the address into the arguments bundle. onCreateView inflates the layout,
 * configures the WebView and attaches a client that shows the indicator when a page starts and
 * hides it when the page finishes. onStart then reads the address and loads it, so the view setup
 * must run before onStart, since checkArguments uses browser.
 */
package com.seltalio.mastergolradio.presentation.fragments

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.seltalio.mastergolradio.R
import com.seltalio.mastergolradio.presentation.boundaries.LoadingView
import com.seltalio.mastergolradio.presentation.views.LoadingViewImp

class WebViewFragment : Fragment() {

    private lateinit var loadingView: LoadingView
    private lateinit var browser: WebView


    companion object {
        /**
         * Bundle key that newInstance writes and checkArguments reads.
         */
        const val URL = "Url"

        fun newInstance(url: String): Fragment {
            val fragment = WebViewFragment()
            val bundle = Bundle()
            bundle.putString(URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        initializeViewValues(view)
        initializeViewListeners()
        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the address is loaded again each time the fragment is restarted.
        checkArguments()
    }

    private fun initializeViewValues(view: View) {
        loadingView = LoadingViewImp(requireContext(), view)
        browser = view.findViewById(R.id.browser)
        // A 1 percent initial scale, together with overview mode and wide viewport, starts the
        // page zoomed out to fit the screen width.
        browser.setInitialScale(1)
        browser.settings.javaScriptEnabled = true
        browser.settings.loadWithOverviewMode = true
        browser.settings.useWideViewPort = true
        browser.settings.domStorageEnabled = true
        browser.settings.loadsImagesAutomatically = true
        browser.settings.setAppCacheEnabled(true)
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        browser.settings.builtInZoomControls = true
        browser.settings.displayZoomControls = false
        // mixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            browser.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
    }

    private fun initializeViewListeners() {
        browser.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                loadingView.hide()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                loadingView.show()
            }

            override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)

            }
        }
        browser.webChromeClient = object : WebChromeClient() {

        }
    }

    private fun checkArguments() {
        // Without arguments nothing is loaded; a missing key becomes an empty string that is still
        // passed to loadUrl.
        arguments?.run {
            val url = this.getString(URL) ?: ""
            browser.loadUrl(url)
        }
    }
}
