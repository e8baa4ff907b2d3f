// Stand-in for jsbridge (com.github.lzyzsd:jsbridge, not served): the callback a bridge handler
// answers the page's call through.
package com.github.lzyzsd.jsbridge

interface CallBackFunction {
    fun onCallBack(data: String)
}
