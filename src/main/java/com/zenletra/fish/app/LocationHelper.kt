/*
 * Singleton around the AMap location client that takes one location fix at a time. startLocation
 * creates the client lazily from the application context, applies the options, stops any running
 * request, attaches the listener and starts. The listener stores the first successful result in
 * lastLocation and then stops the client. Null results, or results with a nonzero error code, are
 * ignored and lastLocation keeps its previous value.
 */
package com.zenletra.fish.app

import android.annotation.SuppressLint
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.zenletra.fish.DebugLog

/**
 * 定位工具类
 */

object LocationHelper {
    private val locationListener: AMapLocationListener = LocationChangeListener

    @SuppressLint("StaticFieldLeak")
    private var locationClient: AMapLocationClient? = null

    /**
     * 获取最后定位的结果。
     */
    var lastLocation: AMapLocation? = null
        private set

    init {
        initialize()
    }

    private fun initialize() {

    }

    /**
     * 开始一次定位，通过回调返回结果。
     */
    fun startLocation() {
        // The client is created once and reused by later calls.
        if (locationClient == null) {
            locationClient = AMapLocationClient(AppGlobals.getAppContext())
        }
        locationClient?.setLocationOption(createLocationOption())
        // Stopping first means a repeated call restarts the request instead of stacking a second
        // one.
        locationClient?.stopLocation()
        locationClient?.setLocationListener(this.locationListener)
        locationClient?.startLocation()
    }

    /**
     * 停止获取地理位置
     */
    fun stopLocation() {
        locationClient?.stopLocation()
    }

    /**
     * 创建高德的地理位置属性
     */
    private fun createLocationOption(): AMapLocationClientOption {
        return AMapLocationClientOption().apply {
            isOnceLocationLatest = true
        }
    }

    private object LocationChangeListener : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            // An errorCode of 0 means AMap returned a successful fix.
            if (location!=null && location.errorCode == 0) {
                lastLocation = location
                val tag: String = LocationHelper.javaClass.simpleName
                DebugLog.logInfo(tag, "getlocation: ${location.toStr()}")
                // 定位后，不继续定位。
                stopLocation();
            }
        }
    }
}
