// Stand-in for Umeng push's UmengNotifyClickActivity (see PushAgent.kt): the activity a vendor
// push channel opens when a notification is tapped; the message arrives in the intent, which is
// handed to onMessage.
package com.umeng.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle

open class UmengNotifyClickActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onMessage(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        onMessage(intent)
    }

    open fun onMessage(intent: Intent?) {
    }
}
