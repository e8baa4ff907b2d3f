/*
 * Builds LivePlayFloatView directly with a FloatViewParams and a listener that counts clicks and
 * records closing. It then feeds raw MotionEvents to the content view to tell a drag from a tap.
 * The view writes its position into the same params object the test reads.
 */
package com.zenletra.fish.live

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zenletra.fish.FloatViewListener
import com.zenletra.fish.FloatViewParams
import com.zenletra.fish.R
import com.zenletra.fish.widget.LivePlayFloatView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The floating mini player is dragged within the screen, tapped and closed. */
class FloatViewTest : LiveTest() {

    @Test
    fun floatingPlayer() {
        val params = FloatViewParams(0f, 0f, 100, 100)
        val float = LivePlayFloatView(ApplicationProvider.getApplicationContext(), params)
        var clicks = 0
        var closed = false
        float.setFloatViewListener(object : FloatViewListener {
            override fun onClose() { closed = true }
            override fun onClick() { clicks++ }
        })
        val content = float.findViewById<View>(R.id.content_wrap)
        // Down time and event time are equal and meta state is 0; only action and coordinates
        // vary.
        fun touch(action: Int, x: Float, y: Float) {
            val time = SystemClock.uptimeMillis()
            content.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        // This drag from (10,10) through (100,150) to (110,160) must leave params at x 100 and y
        // 150, and must not count as a click.
        touch(MotionEvent.ACTION_MOVE, 100f, 150f)
        touch(MotionEvent.ACTION_MOVE, 110f, 160f)
        touch(MotionEvent.ACTION_UP, 110f, 160f)
        assertEquals(100f, params.x)
        assertEquals(150f, params.y)
        assertEquals(0, clicks)

        touch(MotionEvent.ACTION_DOWN, 50f, 50f)
        // Down and up at the same point with no move count as one tap.
        touch(MotionEvent.ACTION_UP, 50f, 50f)
        assertEquals(1, clicks)
        float.findViewById<View>(R.id.float_view_iv_close_window).performClick()
        assertTrue(closed)
    }
}
