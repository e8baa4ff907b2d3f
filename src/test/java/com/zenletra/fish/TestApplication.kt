package com.zenletra.fish

import android.provider.Settings
import com.zenletra.fish.app.FishApplication

/**
 * The app under Robolectric, whose device has no ANDROID_ID until one is set.
 */
class TestApplication : FishApplication() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "robolectric01")
        super.onCreate()
    }
}
