package com.zenletra.fish.account

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.UriRouter
import com.zenletra.fish.home.H5Activity
import com.zenletra.fish.widget.ScrollWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

class WebPageTest : AppTest() {

    private fun page(url: String, title: String = "") = Robolectric.buildActivity(H5Activity::class.java,
            Intent().putExtra(UriRouter.getUrlKey(), url).putExtra(UriRouter.getTitleKey(), title)).setup().get()

    /** The page asks the bridge for its queued calls' answer, as WebViewJavascriptBridge does. */
    private fun ScrollWebView.pageCalls(json: String) {
        val url = Uri.parse("yy://return/_fetchQueue/" + URLEncoder.encode(json, "UTF-8"))
        val request = object : WebResourceRequest {
            override fun getUrl() = url
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the client handles the URL itself and the WebView does not navigate to it.
        assertTrue(shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, request))
    }

    @Test
    fun webPageWithBridge() {
        val me = signIn()
        val screen = page("http://api.shop.example/htdocs/h5/faq.html", "常见问题")
        assertEquals(View.VISIBLE, screen.view<View>(R.id.h5_ly_help).visibility)
        val web = screen.view<ScrollWebView>(R.id.h5_webview)
        assertEquals("http://api.shop.example/htdocs/h5/faq.html", shadowOf(web).lastLoadedUrl)

        web.pageCalls("""[{"handlerName":"getUserInfo","data":"","callbackId":"cb_1"}]""")
        val answer = shadowOf(web).lastLoadedUrl
        assertTrue(answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("))
        // The answer carries the callback id cb_1 back and includes the member's user id.
        assertTrue(answer.contains("cb_1") && answer.contains("${me.userId}"))

        // getUrlTo's data is itself a JSON string naming the page to open; an http page opens
        // another H5Activity.
        web.pageCalls("""[{"handlerName":"getUrlTo","data":"{\"page\":\"http://api.shop.example/a.html\"}"}]""")
        assertEquals(H5Activity::class.java.name, screen.started()?.component?.className)
    }

    @Test
    fun fullScreenPageHidesTitle() {
        val screen = page("http://api.shop.example/htdocs/h5/appWebView/rankingList.html?fullscreen=1")
        // An alpha of 0 keeps the title in the layout but invisible.
        assertEquals(0f, screen.view<View>(R.id.navigation_title).alpha)
        assertEquals(View.GONE, screen.view<View>(R.id.h5_ly_help).visibility)
    }
}
