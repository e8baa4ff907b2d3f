// Stand-in for qiyukf Unicorn (the NetEase Qiyu customer-service SDK, not served). There is no
// customer-service chat to open here: openServiceActivity records the request and tells the user
// the online service is not available; logout ends the visitor session the SDK would keep.
package com.qiyukf.unicorn.api

import android.content.Context
import android.widget.Toast

object Unicorn {

    /** The last conversation asked for: its window title and source; null after logout. */
    var lastConsult: Pair<String, ConsultSource?>? = null
        private set

    fun isServiceAvailable() = false

    fun openServiceActivity(context: Context, title: String, source: ConsultSource?) {
        lastConsult = title to source
        Toast.makeText(context.applicationContext, "$title 暂不可用", Toast.LENGTH_SHORT).show()
    }

    fun logout() {
        lastConsult = null
    }
}
