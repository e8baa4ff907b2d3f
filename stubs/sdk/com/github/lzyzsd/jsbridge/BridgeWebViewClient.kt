// Stand-in for jsbridge's BridgeWebViewClient (com.github.lzyzsd:jsbridge, not served): takes the
// bridge's yy:// URLs out of normal loading and injects the page side of the bridge when a page
// finishes. Subclasses pass yy:// URLs to super.shouldOverrideUrlLoading.
package com.github.lzyzsd.jsbridge

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URLDecoder

open class BridgeWebViewClient(private val webView: BridgeWebView) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        val decoded = try {
            URLDecoder.decode(url ?: "", "UTF-8")
        } catch (e: Exception) {
            url ?: ""
        }
        return when {
            decoded.startsWith(BridgeWebView.RETURN_QUEUE) -> {
                webView.handleQueue(decoded.substring(BridgeWebView.RETURN_QUEUE.length))
                true
            }
            decoded.startsWith(BridgeWebView.QUEUE_MESSAGE) -> {
                webView.flushMessageQueue()
                true
            }
            decoded.startsWith(BridgeWebView.SCHEME) -> true
            else -> super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        view.loadUrl(BridgeWebView.BRIDGE_JS)
    }
}
