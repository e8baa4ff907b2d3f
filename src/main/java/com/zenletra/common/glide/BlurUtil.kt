/*
 * Copies the bitmap's pixels into an int array, blurs them along rows into a scratch array and
 * along columns back again, twice over, and writes them into a new ARGB_8888 bitmap of the same
 * size. boxBlur keeps running per-channel sums over a window of 2r+1 pixels, so the cost of each
 * line does not grow with the radius.
 */
package com.zenletra.common.glide

import android.content.Context
import android.graphics.Bitmap

/**
 * Blurs a picture (a box blur run twice each way, close to a Gaussian of the radius), for the
 * blurred backgrounds of the live screens.
 */
object BlurUtil {

    fun blur(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
        // The radius is truncated and then clamped, e.g. 0.5 becomes 1 and 40 becomes 25.
        val r = radius.toInt().coerceIn(1, 25)
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        repeat(2) {
            boxBlur(pixels, tmp, w, h, r, true)
            boxBlur(tmp, pixels, w, h, r, false)
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    /** Averages each pixel with its neighbours within r along one axis. */
    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        for (line in 0 until lines) {
            var a = 0; var red = 0; var g = 0; var b = 0
            // Indices past either end of the line are clamped, so edge pixels are repeated to fill
            // the window.
            fun at(i: Int) = src[if (horizontal) line * w + i.coerceIn(0, len - 1) else i.coerceIn(0, len - 1) * w + line]
            for (i in -r..r) {
                val p = at(i)
                a += p ushr 24; red += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
            }
            val n = 2 * r + 1
            for (i in 0 until len) {
                dst[if (horizontal) line * w + i else i * w + line] =
                        ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
                // Slides the window one step: the pixel at i-r leaves the sums and the one at
                // i+r+1 joins them; each average is truncated by integer division.
                val out = at(i - r)
                val inp = at(i + r + 1)
                a += (inp ushr 24) - (out ushr 24)
                red += ((inp shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                g += ((inp shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                b += (inp and 0xFF) - (out and 0xFF)
            }
        }
    }
}
