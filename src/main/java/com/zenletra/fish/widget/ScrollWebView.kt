/*
 * A WebView with a JS bridge that forwards page messages to a single JsListener and scroll deltas
 * to a single ScrollListener. The bridge handlers are registered once at construction under keys
 * taken from H5Activity. Both listeners are set from outside, and while a listener is null its
 * events are dropped.
 */
package com.zenletra.fish.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.zenletra.fish.home.H5Activity

class ScrollWebView : BridgeWebView {

    var scrollListener: ScrollListener? = null
    var jsListener: JsListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // Forward each JS bridge handler to the matching listener method
        registerHandler(H5Activity.messageKey) { data, callback ->
            jsListener?.onMessage(data)
        }
        registerHandler(H5Activity.eventKey) { data, callback ->
            jsListener?.onEvent(data)
        }
        // Only the callback is forwarded, and the page's data is discarded. The listener decides
        // when to reply.
        registerHandler(H5Activity.callbackKey) { data, callback ->
            jsListener?.onCallback(callback)
        }
        registerHandler(H5Activity.messageWithCallbackKey) { data, callback ->
            jsListener?.onMessageWithCallback(data, callback)
        }
        // Only the data is forwarded. The bridge callback is not passed on, so no reply is sent
        // from here.
        registerHandler(H5Activity.requestKey) { data, callback ->
            jsListener?.onRequest(data)
        }
        registerHandler(H5Activity.callbackAckKey) { data, callback ->
            jsListener?.onCallbackAck(callback)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Deltas come from the old and new offsets. For example, t = 300 with oldt = 250 gives dy
        // = 50, and scrolling back up gives a negative value.
        scrollListener?.onScrolled(this, l - oldl, t - oldt)
    }

    interface ScrollListener {
        fun onScrolled(webView: WebView, dx: Int, dy: Int)
    }

    interface JsListener {
        fun onMessage(data: String)
        fun onEvent(data: String)
        fun onCallback(callback: CallBackFunction)
        fun onCallbackAck(callback: CallBackFunction)
        fun onMessageWithCallback(data: String, callback: CallBackFunction)
        fun onRequest(data: String)
    }
}
