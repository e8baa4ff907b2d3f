/*
 * A push click is handed straight to UmPushActivity.onMessage; only create() is run, not full
 * setup. The click's body extra is JSON with an extra.page link. The screen starts LaunchActivity
 * with that link as its data and finishes itself.
 */
package com.zenletra.fish.account

import android.content.Intent
import com.zenletra.fish.AppTest
import com.zenletra.fish.home.LaunchActivity
import com.zenletra.fish.push.UmPushActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class PushTest : AppTest() {

    @Test
    fun pushClickOpensPushedPage() {
        val body = """{"body":{"title":"上新"},"extra":{"page":"fish://app?page=orderList"}}"""
        val intent = Intent().putExtra("body", body)
        val push = Robolectric.buildActivity(UmPushActivity::class.java, intent).create().get()
        push.onMessage(intent)
        val next = push.started()!!
        assertEquals(LaunchActivity::class.java.name, next.component?.className)
        assertEquals("fish://app?page=orderList", next.data.toString())
        assertTrue(push.isFinishing)
    }
}
