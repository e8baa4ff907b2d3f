// Stand-in for jsbridge (com.github.lzyzsd:jsbridge, not served): a native handler the page calls
// by name through WebViewJavascriptBridge.callHandler(name, data, callback).
package com.github.lzyzsd.jsbridge

fun interface BridgeHandler {
    fun handler(data: String, function: CallBackFunction)
}
