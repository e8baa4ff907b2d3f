// Stand-in for Tencent IM's com.tencent.imsdk.v2.V2TIMValueCallback (native library can't load
// here): the outcome of a call that returns a value.
package com.tencent.imsdk.v2

interface V2TIMValueCallback<T> {
    fun onSuccess(t: T)

    fun onError(code: Int, desc: String?)
}
