// Stand-in for jsbridge's BridgeWebView (com.github.lzyzsd:jsbridge, not served): a WebView whose
// pages call native handlers by name. The page side is the library's WebViewJavascriptBridge
// object, injected by BridgeWebViewClient when a page finishes; messages travel as in the library:
// the page sets an iframe to yy://__QUEUE_MESSAGE__/, the native side fetches the queue
// (yy://return/_fetchQueue/<json>) and answers through WebViewJavascriptBridge._handleMessageFromNative.
package com.github.lzyzsd.jsbridge

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject

open class BridgeWebView : WebView {

    private val handlers = HashMap<String, BridgeHandler>()
    private val responseCallbacks = HashMap<String, CallBackFunction>()
    private var nextCallbackId = 0L

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        webViewClient = BridgeWebViewClient(this)
    }

    fun registerHandler(handlerName: String, handler: BridgeHandler) {
        handlers[handlerName] = handler
    }

    /** Calls a handler the page registered with WebViewJavascriptBridge.registerHandler. */
    fun callHandler(handlerName: String, data: String, callBack: CallBackFunction?) {
        val message = JSONObject().put("handlerName", handlerName).put("data", data)
        if (callBack != null) {
            val id = "JAVA_CB_" + (++nextCallbackId) + "_" + System.currentTimeMillis()
            responseCallbacks[id] = callBack
            message.put("callbackId", id)
        }
        dispatchToPage(message)
    }

    /** The page queued messages: ask it for them. */
    internal fun flushMessageQueue() {
        loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();")
    }

    /** The page handed over its queue: a JSON array of calls and of answers to native calls. */
    internal fun handleQueue(json: String) {
        val messages = try { JSONArray(json) } catch (e: Exception) { return }
        for (i in 0 until messages.length()) {
            val message = messages.optJSONObject(i) ?: continue
            val responseId = message.optString("responseId")
            if (responseId.isNotEmpty()) {
                responseCallbacks.remove(responseId)?.onCallBack(textOf(message, "responseData"))
                continue
            }
            val callbackId = message.optString("callbackId")
            val function = object : CallBackFunction {
                override fun onCallBack(data: String) {
                    if (callbackId.isNotEmpty()) {
                        dispatchToPage(JSONObject().put("responseId", callbackId).put("responseData", data))
                    }
                }
            }
            handlers[message.optString("handlerName")]?.handler(textOf(message, "data"), function)
        }
    }

    private fun textOf(message: JSONObject, name: String): String {
        val value = message.opt(name)
        return if (value == null || value == JSONObject.NULL) "" else value.toString()
    }

    private fun dispatchToPage(message: JSONObject) {
        val json = message.toString().replace("\\", "\\\\").replace("'", "\\'")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('$json');")
    }

    companion object {
        internal const val SCHEME = "yy://"
        internal const val QUEUE_MESSAGE = "yy://__QUEUE_MESSAGE__/"
        internal const val RETURN_QUEUE = "yy://return/_fetchQueue/"

        /** The page side of the bridge, as the library's WebViewJavascriptBridge.js provides it. */
        internal const val BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge){return;}" +
                "var queue=[],callbacks={},handlers={},uid=1,frame=document.createElement('iframe');" +
                "frame.style.display='none';document.documentElement.appendChild(frame);" +
                "function send(m){queue.push(m);frame.src='yy://__QUEUE_MESSAGE__/';}" +
                "window.WebViewJavascriptBridge={" +
                "registerHandler:function(n,h){handlers[n]=h;}," +
                "callHandler:function(n,d,cb){var m={handlerName:n,data:d};" +
                "if(cb){var id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}send(m);}," +
                "_fetchQueue:function(){var s=JSON.stringify(queue);queue=[];" +
                "frame.src='yy://return/_fetchQueue/'+encodeURIComponent(s);}," +
                "_handleMessageFromNative:function(j){var m=JSON.parse(j);" +
                "if(m.responseId){var c=callbacks[m.responseId];if(c){c(m.responseData);delete callbacks[m.responseId];}}" +
                "else{var h=handlers[m.handlerName];if(h){h(m.data,function(r){" +
                "if(m.callbackId){send({responseId:m.callbackId,responseData:r});}});}}}};" +
                "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');" +
                "document.dispatchEvent(e);})();"
    }
}
