package com.zenletra.fish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Answers the image picker (the Matisse stand-in's system picker) the activity opened with a picture file. */
fun Activity.answerPick(bytes: ByteArray = byteArrayOf(-1, -40, -1, 1, 2, 3)): File {
    val pick = shadowOf(this).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
    val file = File(cacheDir, "pick${System.nanoTime()}.jpg").apply { writeBytes(bytes) }
    shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return file
}

/**
 * Answers the uCrop screen the activity opened as UCropActivity does on confirm: the crop is written
 * to the output Uri it was given, which comes back under UCrop.EXTRA_OUTPUT_URI. Returns that file.
 */
fun Activity.answerCrop(bytes: ByteArray = byteArrayOf(-1, -40, -1, 7, 8, 9)): File {
    val crop = shadowOf(this).nextStartedActivityForResult
    assertEquals(UCropActivity::class.java.name, crop.intent.component?.className)
    val output = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
    val file = File(output.path!!).apply { parentFile?.mkdirs(); writeBytes(bytes) }
    shadowOf(this).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
    return file
}
