/*
 * Checks the result screen built from three intent extras. It shows them as the navigation title,
 * result title and description, then counts its back label down one step per second of main-looper
 * time. Once the count runs out, the activity finishes.
 */
package com.zenletra.fish.products

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.prod.ResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ResultPageTest : AppTest() {

    @Test
    fun resultPageCountsDownAndCloses() {
        val intent = Intent().putExtra("title", "转账结果").putExtra("result", "转账成功").putExtra("desc", "预计2小时内到账")
        val act = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
        assertEquals("转账结果", text(R.id.navigation_title))
        assertEquals("转账成功", text(R.id.result_tv_title))
        assertEquals("预计2小时内到账", text(R.id.result_tv_desc))
        // Run what is already queued on the main looper without moving the clock; the label must
        // then read 3.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("返回 （3）", text(R.id.result_tv_back))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals("返回 （1）", text(R.id.result_tv_back))
        assertFalse(act.isFinishing)
        // 2000 ms gave 1 and the screen was still open; the next 1000 ms, 3000 ms in all, must end
        // the count and start finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(act.isFinishing)
    }
}
