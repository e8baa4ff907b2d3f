/*
 * Checks the runtime-permission path of the refund application's photo cell. openApply signs in,
 * seeds a bought order and starts the application for its first sub-order line from a plain host
 * activity. The test taps the first photo row and checks that camera and storage were requested.
 * It then answers first with a denial and then with a grant, and checks which activity each answer
 * starts.
 */
package com.zenletra.fish.refunds

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import com.zenletra.fish.AppTest
import com.zenletra.fish.R
import com.zenletra.fish.order.refund.RefundApplyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RefundApplyPermissionsTest : AppTest() {

    private fun openApply(): RefundApplyActivity {
        val me = signIn()
        val sub = backend.boughtOrder(me).subs[0]
        val from = host()
        RefundApplyActivity.start(from, sub.subOrderNo, sub.lines[0].skuId)
        return from.follow(RefundApplyActivity::class.java)
    }

    @Test
    fun storageAndCameraPermissions() {
        val screen = openApply()
        val photos = screen.findViewById<RecyclerView>(R.id.refund_recycler_view)
        photos.row(0).performClick()
        // Robolectric records the last permission request on the activity's shadow; its request
        // code and permissions are fed back unchanged in both answers below.
        val asked = shadowOf(screen).lastRequestedPermission
        assertTrue(asked.requestedPermissions.toList().containsAll(
                listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)))

        // Refused for good (no rationale to show): the screen offers the system settings.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // The denial has no rationale to show, so the dialog's settings button must lead to the
        // app's system details page.
        ShadowDialog.getLatestDialog().click("去设置")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivity.action)

        // Granted: the picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // The grant is also recorded on the application just above, so a permission check made by
        // the screen agrees with this result.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(screen).nextStartedActivityForResult.intent.action)
    }
}
