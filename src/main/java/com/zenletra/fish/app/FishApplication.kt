package com.zenletra.fish.app

import android.app.Application
import android.content.pm.ApplicationInfo
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zenletra.fish.AppPrefs
import com.zenletra.fish.DebugLog
import com.zenletra.fish.DeviceInfo
import com.zenletra.fish.R
import com.zenletra.network.ApiClient
import com.zenletra.network.AppConfig

/**
 * Sets up, in the order the rest of the app relies on: AppGlobals, AppPrefs (before AccountManager
 * is first touched, since it reads its prefs once), AppConfig and ApiClient, DebugLog, the WeChat API.
 */
open class FishApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val wxAppId = getString(R.string.wechat_app_id)
        val wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true)
        wxApi.registerApp(wxAppId)
        AppGlobals.init(this, wxApi)
        AppPrefs.init(this)

        AppConfig.isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // The backend address is a setting: the "base_url" entry of the config prefs, else the resource.
        AppConfig.baseUrl = AppPrefs.getSharedPrefs(AppPrefs.configPrefName)
                ?.getString(BASE_URL_KEY, null) ?: getString(R.string.base_url)
        AppConfig.deviceId = DeviceInfo.getDeviceKey(this)
        AppConfig.channel = AppGlobals.getChannel()
        AppConfig.version = AppGlobals.getVersionName()
        AppConfig.params = AppRequestParams
        ApiClient.init(AppConfig)
        DebugLog.setDebugEnabled(AppConfig.isDebug)
    }

    companion object {
        const val BASE_URL_KEY = "base_url"
    }
}
