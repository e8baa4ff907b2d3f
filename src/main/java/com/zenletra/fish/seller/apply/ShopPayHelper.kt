package com.zenletra.fish.seller.apply

import androidx.core.app.ActivityCompat
import com.zenletra.fish.app.BaseActivity
import permissions.dispatcher.PermissionUtils

/**
 * Checks the Alipay SDK permissions before the deposit payment, then starts it.
 */
object ShopPayHelper {

    private val REQUEST_CODE = BaseActivity.nextRequestCode()
    private val PERMISSIONS =
        arrayOf("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE")

    /** The pay string waiting for the grant. */
    private var pendingPayString: String? = null

    fun pay(activity: ShopPayDepositActivity, payString: String) {
        pendingPayString = payString
        if (PermissionUtils.hasSelfPermissions(activity, *PERMISSIONS)) {
            activity.payWithAlipay(payString)
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
        }
    }

    /**
     * Only acts on this helper's own request code.
     */
    fun onPermissionResult(activity: ShopPayDepositActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            activity.payWithAlipay(pendingPayString ?: return)
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *PERMISSIONS)) {
            // No rationale to show any more means the user chose "never ask again".
            activity.showPermissionDialog()
        } else {
            activity.showPermissionToast()
        }
    }
}
