/*
 * Holds a static application Context and hands out SharedPreferences files and editors opened from
 * it, plus Boolean reads and writes against the "config" file. init must run before any other
 * call: until then appContext is null, every lookup yields null, getBoolean falls back to its
 * default and putBoolean writes nothing. The Boolean methods share one lazily cached prefs handle,
 * which is opened on first use and retried on later calls while it is still null. The string
 * fields hold key and file names for other code, and some are public vars that can be reassigned.
 */
package com.zenletra.fish

import android.content.Context
import android.content.SharedPreferences

class AppPrefs {
    companion object {
        private var appContext: Context? = null
        private var prefs: SharedPreferences? = null

        var configPrefName = "config"
        var cachePrefName = "cache"
        private val locationKey = "location"
        var downloadIdKey = "download_id"
        private val channelKey = "channel"
        private val channelVersionKey = "channel_version"
        private val fontDownloadIdKey = "font_download_id"
        private val fontIsDownloadKey = "font_is_download"
        private val searchHistoryKey = "search_history"
        var notifyKey = "notify"
        var vipOrderTipKey = "vip_order_tip"
        var traceIdKey = "trace_id"
        var traceTmsKey = "trace_tms"
        private val versionKey = "version"
        private val configKey = "config"

        fun searchHistoryKey() = searchHistoryKey


        /**
         * 设置全局Application里面的Context
         */
        fun init(context: Context) {
            // Only the application context is stored, so an Activity passed in is not held by this
            // static field.
            appContext = context.applicationContext
        }

        /**
         * 获取SharedPreferences
         *
         * @param name SharePreferences 文件名
         * @return 返回SharedPreferences
         */
        fun getSharedPrefs(name: String): SharedPreferences? {
            return getSharedPrefsWithMode(name, Context.MODE_PRIVATE)
        }

        /**
         * 获取SharedPreferences
         *
         * @param name SharePreferences 文件名
         * @param mode 操作模式
         * @return 返回SharedPreferences
         */
        fun getSharedPrefsWithMode(name: String, mode: Int): SharedPreferences? {
            return appContext?.getSharedPreferences(name, mode)
        }

        /**
         * 获取SharedPreferences编辑器
         *
         * @param name SharePreferences 文件名
         * @return SharePreferences编辑器
         */
        fun getEditor(name: String): SharedPreferences.Editor? {
            return getSharedPrefs(name)?.edit()
        }

        /**
         * 获取Boolean的值
         *
         * @param name         key键值
         * @param defaultValue 获取不到时设置的默认值
         * @return 获取到的值
         */
        fun getBoolean(name: String, defaultValue: Boolean): Boolean {
            if (prefs == null) {
                // The file name is read from configPrefName at this first successful open;
                // reassigning that name afterwards does not change which file the Boolean methods
                // use.
                prefs = getSharedPrefs(configPrefName)
            }

            return prefs?.getBoolean(name, defaultValue) ?: defaultValue
        }

        /**
         * 更新Boolean值
         *
         * @param name  设置boolean值的键值
         * @param value boolean值
         */
        fun putBoolean(name: String, value: Boolean) {
            if (null == prefs) {
                prefs = getSharedPrefs(configPrefName)
            }
            // commit writes synchronously on the calling thread.
            prefs?.edit()?.putBoolean(name, value)?.commit()
        }
    }
}
