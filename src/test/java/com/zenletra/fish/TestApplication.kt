package com.zenletra.fish

import android.provider.Settings
import com.zenletra.fish.app.FishApplication

/**
 * The app under Robolectric, whose device has no ANDROID_ID until one is set.
 */
class TestApplication : FishApplication() {
    companion object {
        val PORT = System.getProperty("fish.port", "18080").toInt()
    }

    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "robolectric01")
        // The app's backend setting points at the stand-in backend's port.
        getSharedPreferences(AppPrefs.configPrefName, MODE_PRIVATE).edit()
                .putString(BASE_URL_KEY, "http://127.0.0.1:$PORT/").commit()
        super.onCreate()
    }
}
