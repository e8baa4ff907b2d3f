package com.zenletra.fish.util

import android.app.Activity
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn

/**
 * Opens the customer-service conversation (qiyukf Unicorn), with the calling screen as its source.
 */
object UnicornHelper {
    fun openServiceActivity(activity: Activity) {
        val source = ConsultSource(activity.javaClass.name, activity.title?.toString(), null)
        Unicorn.openServiceActivity(activity, "在线客服", source)
    }
}
