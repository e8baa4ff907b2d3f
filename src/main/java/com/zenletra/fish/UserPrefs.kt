package com.zenletra.fish

/**
 * Preference access under the names callers use; the files and values are AppPrefs'.
 */
object UserPrefs {
    // The instance form reaches the same members.
    val instance: UserPrefs get() = this

    val KEY_SOLD_TIP = "sold_tip"
    val KEY_COLLECT_TIP = "collect_tip"
    private val keyPhone = "phone"
    private val keyPhonePrefix = "phone_prefix"

    fun getPrefName() = AppPrefs.configPrefName
    fun prefsName() = getPrefName()
    fun getKeyPhone() = keyPhone
    fun getKeyPhonePrefix() = keyPhonePrefix
    fun searchHistoryKey() = AppPrefs.searchHistoryKey()

    fun getEditor(name: String) = AppPrefs.getEditor(name)
    fun prefs(name: String) = AppPrefs.getSharedPrefs(name)
    fun getBoolean(name: String, defaultValue: Boolean) = AppPrefs.getBoolean(name, defaultValue)
    fun setBoolean(name: String, value: Boolean) = AppPrefs.putBoolean(name, value)
}
