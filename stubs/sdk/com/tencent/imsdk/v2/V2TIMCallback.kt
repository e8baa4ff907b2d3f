// Stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMCallback (com.tencent.imsdk:imsdk, whose
// native library can't load here): the outcome of a call that returns nothing.
package com.tencent.imsdk.v2

interface V2TIMCallback {
    fun onSuccess()

    fun onError(code: Int, desc: String?)
}
