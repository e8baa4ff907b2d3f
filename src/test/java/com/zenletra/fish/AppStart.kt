/*
 * Starts the app at LaunchActivity under Robolectric, saves a PNG of it, then follows the chain of
 * activities it opens, building each from the Intent that started it and saving a PNG of each in
 * turn. The loop ends at the first screen that started nothing. Captures are 720x1480 px, which is
 * 360x740 dp at xhdpi's density of 2, so they match the configured qualifiers.
 */
package com.zenletra.fish

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.zenletra.fish.home.LaunchActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: starts the app from LaunchActivity against the stand-in backend,
 * follows it to the screens it opens and writes a PNG of each to target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class AppStart : AppTest() {

    @Test
    fun startApp() {
        var activity: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        settle(500)
        snapshot(activity, "1-launch")
        // The main looper is paused, so messages LaunchActivity posted with a delay of up to 3.1 s
        // only run once the clock is advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        var step = 2
        while (true) {
            // nextStartedActivity removes the intent it returns, so only the first activity each
            // screen started is followed.
            val next = shadowOf(activity).nextStartedActivity ?: break
            // The class is loaded from the intent's component name, and the intent itself is
            // passed so the new screen sees its extras.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            settle(1500)
            snapshot(activity, "$step-" + activity.javaClass.simpleName)
            step++
        }
    }

    private fun snapshot(activity: Activity, name: String) {
        val view: View = activity.window.decorView
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1480, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 720, 1480)
        val bitmap = Bitmap.createBitmap(720, 1480, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the test run's working directory.
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${File(dir, "$name.png").absolutePath}")
    }
}
