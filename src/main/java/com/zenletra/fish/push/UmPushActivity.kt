/*
 * Handles a click on a push notification: it parses the JSON "body" extra and opens LaunchActivity
 * with the "page" link from its "extra" object, then closes itself.
 */
package com.zenletra.fish.push

import android.content.Intent
import android.net.Uri
import com.umeng.message.UmengNotifyClickActivity
import com.zenletra.fish.home.LaunchActivity
import org.json.JSONObject

class UmPushActivity: UmengNotifyClickActivity() {

	override fun onMessage(intent: Intent?) {
		super.onMessage(intent)
		val umsg = intent?.getStringExtra("body") ?: ""
		if (umsg.isNotEmpty()) {
			val json = JSONObject(umsg)
			val extra = json.optJSONObject("extra")
			// A missing "extra" object or "page" value gives an empty string, which is still
			// parsed and passed on as a URI.
			val page = extra?.optString("page") ?: ""
			LaunchActivity.start(this, Uri.parse(page))
		}
		finish()
	}
}
