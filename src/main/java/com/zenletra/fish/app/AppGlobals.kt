package com.zenletra.fish.app

import android.app.Application
import android.content.Context
import android.os.Process
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.zenletra.common.base.WGBaseActivity
import com.zenletra.fish.R

/**
 * Process-wide values: the Application, the WeChat API and the config values LaunchActivity stores
 * from init.json. `accessor` is the same object under the name most callers use.
 */
object AppGlobals {

    private lateinit var application: Application
    @get:JvmName("wxApiValue")
    lateinit var wxApi: IWXAPI
        private set

    val accessor: AppGlobals
        get() = this

    @get:JvmName("appContextValue")
    val appContext: Context
        get() = application

    @get:JvmName("contextValue")
    val context: Context
        get() = application

    fun init(app: Application, api: IWXAPI) {
        application = app
        wxApi = api
    }

    fun app(): Application = application

    fun getAppContext(): Context = application

    fun getContext(): Context = application

    fun getWxApi(): IWXAPI = wxApi

    /** Finishes every activity, then ends the process. */
    fun exitApp() {
        WGBaseActivity.finishAll()
        Process.killProcess(Process.myPid())
    }

    fun getVersionName(): String =
            application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: ""

    fun getChannel(): String = application.getString(R.string.app_channel)

    // Config values from init.json (LaunchActivity.loadConfig).

    /** Payment window of an unpaid order, in ms. */
    @get:JvmName("sessionTimeoutValue")
    var sessionTimeout = 0L
        private set

    private var signKey = ""

    @get:JvmName("imageBaseUrlValue")
    var imageBaseUrl = ""
        private set

    private var cdnHosts: List<String> = emptyList()

    /** Maintenance flag: routing stops at the announcement while it is set. */
    @get:JvmName("isMaintainingValue")
    var isMaintaining = false
        private set

    /** The maintenance announcement. */
    @get:JvmName("announcementValue")
    var announcement: String? = null
        private set

    private var announcementRead = false

    /** Prefix of invite links (ConfigInfo.inviterUrl). */
    private var inviterUrl: String? = null

    /** Prefix of shop links (ConfigInfo.shopUrl). */
    private var shopUrl: String? = null

    fun setSessionTimeout(value: Long) { sessionTimeout = value }
    fun getSessionTimeout() = sessionTimeout
    fun setSignKey(value: String) { signKey = value }
    fun signKey() = signKey
    fun setImageBaseUrl(value: String) { imageBaseUrl = value }
    fun setCdnHosts(value: List<String>) { cdnHosts = value }
    fun setMaintaining(value: Boolean) { isMaintaining = value }
    fun isMaintaining() = isMaintaining
    fun setAnnouncement(value: String?) { announcement = value }
    fun getAnnouncement() = announcement
    fun markAnnouncementRead() { announcementRead = true }
    fun setInviterUrl(value: String?) { inviterUrl = value }
    fun setShopUrl(value: String?) { shopUrl = value }

    /** Prefix of invite links (ShareActivity). */
    fun getAppVersion(): String? = inviterUrl

    /** Prefix of shop links (ShareActivity). */
    fun getDeviceToken(): String? = shopUrl
}
