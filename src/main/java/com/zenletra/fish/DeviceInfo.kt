/*
 * Builds a device key from the Android ID, brand and model. Each part goes through sanitize, which
 * turns null or empty values into a dash and spaces into underscores.
 */
package com.zenletra.fish

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

class DeviceInfo {
    companion object {

        private const val cpuInfoPath = "/proc/cpuinfo"
        private const val memInfoPath = "/proc/meminfo"
        private const val kernelMaxPath = "/sys/devices/system/cpu/kernel_max"

        fun getDeviceKey(context: Context): String {
            val deviceId = getAndroidId(context)
            val model = getModel()
            // Example: ID abc, brand Brand, model Model A gives abc_Brand_Model_A.
            return "${deviceId}_${getBrand()}_$model"
        }

        fun getAndroidId(context: Context): String {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            return sanitize(androidId)
        }

        fun getModel(): String {
            return sanitize(Build.MODEL)
        }


        fun getBrand(): String {
            return sanitize(Build.BRAND)
        }

        /**
         * Only plain spaces are replaced; other whitespace passes through unchanged.
         */
        private fun sanitize(input: String): String {
            if (TextUtils.isEmpty(input)) return "-"
            return input.replace(" ", "_")
        }
    }
}
