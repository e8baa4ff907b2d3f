// Stand-in for Umeng push's UTrack (see PushAgent.kt): the alias callback type.
package com.umeng.message

class UTrack {
    interface ICallBack {
        fun onMessage(isSuccess: Boolean, message: String?)
    }
}
