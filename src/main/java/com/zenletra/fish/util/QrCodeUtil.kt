/*
 * Renders text as a square black-and-white QR bitmap with ZXing. The encoder produces a bit
 * matrix, which is copied into a pixel array and then into an RGB_565 bitmap, and an encoding
 * failure yields null instead of a bitmap.
 */
package com.zenletra.fish.util

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.QRCodeWriter as QrEncoder
import java.util.Hashtable

class QrCodeUtil {

    companion object {

        /**
         * Side length in pixels that createQrCode uses; any other size has to go through
         * createQrBitmap.
         */
        private var qrSize = 180

        fun createQrCode(text: String): Bitmap? {
            return createQrBitmap(text, qrSize)
        }

        fun createQrBitmap(text: String, size: Int, level: ErrorCorrectionLevel = ErrorCorrectionLevel.L): Bitmap? {
            return try {
                val hints = Hashtable<EncodeHintType, Any>()
                hints[EncodeHintType.CHARACTER_SET] = "utf-8"//设置编码方式
                hints[EncodeHintType.MARGIN] = 0//设置边界大小
                hints[EncodeHintType.ERROR_CORRECTION] = level//设置纠错程度
                val result = QrEncoder().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
                val pixels = IntArray(size * size)
                for (row in 0 until size) {
                    for (col in 0 until size) {
                        // The matrix is indexed as (x, y), so col comes first, while pixels is
                        // row-major at row * size + col, the layout setPixels reads with stride
                        // size.
                        if (result.get(col, row)) {
                            pixels[row * size + col] = 0xff000000.toInt()
                        } else {
                            pixels[row * size + col] = 0xffffffff.toInt()
                        }
                    }
                }
                // RGB_565 has no alpha channel, which is enough for the two opaque colours and
                // takes half the memory of ARGB_8888.
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
                bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
                bitmap
            } catch (e: WriterException) {
                e.printStackTrace()
                null
            }
        }

    }

}
