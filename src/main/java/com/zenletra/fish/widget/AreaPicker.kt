/*
 * Parses the bundled address list on a worker thread and groups entries by parent into three
 * index-aligned lists. Those lists are filled on the UI thread, and only then is loaded set. show
 * refuses to open until loaded, builds the OptionPicker once and reuses it, and maps the three
 * chosen column indexes back to AreaInfo objects for the listener.
 */
package com.zenletra.fish.widget

import android.app.Activity
import android.text.TextUtils
import com.google.gson.Gson
import com.zenletra.common.widget.ToastUtils
import com.zenletra.fish.R
import com.zenletra.fish.http.entity.bean.AreaInfo
import com.zenletra.fish.mine.AreaTypeToken
import java.io.InputStreamReader

/**
 * Province / city / district picker over the bundled china_address_v4 list (as AddressActivity
 * reads it: no parent is a province, a parent ending in 0000 a city, others districts). loadAreas
 * parses it off the main thread; show opens the picker once that is done.
 */
class AreaPicker(private val activity: Activity) {

    interface OnAreaSelectedListener {
        fun onSelected(province: AreaInfo, city: AreaInfo, district: AreaInfo)
    }

    /**
     * These lists are aligned by index: provinces[i] owns cities[i] and districts[i], and
     * cities[i][j] owns districts[i][j].
     */
    private val provinces = mutableListOf<AreaInfo>()
    private val cities = mutableListOf<List<AreaInfo>>()
    private val districts = mutableListOf<List<List<AreaInfo>>>()
    private var loaded = false
    private var listener: OnAreaSelectedListener? = null
    /**
     * The picker is built on the first show and reused, so it keeps the listener object created
     * then.
     */
    private var picker: OptionPicker<String>? = null

    fun loadAreas() {
        Thread {
            // Null entries are dropped, and only entries whose value is all digits are kept.
            val all = activity.resources.openRawResource(R.raw.china_address_v4).use {
                Gson().fromJson<List<AreaInfo?>?>(InputStreamReader(it), AreaTypeToken().type)
            }?.filterNotNull()?.filter { TextUtils.isDigitsOnly(it.value) } ?: emptyList()
            // A null parent is grouped under "", together with the top-level entries, which become
            // the provinces.
            val byParent = all.groupBy { it.parent ?: "" }
            // The lists are filled on the UI thread, where show runs, so show never sees them half
            // built.
            activity.runOnUiThread {
                byParent[""]?.forEach { province ->
                    val cityList = byParent[province.value] ?: emptyList()
                    provinces.add(province)
                    cities.add(cityList)
                    // A city with no districts offers itself as its only district.
                    districts.add(cityList.map { byParent[it.value] ?: listOf(it) })
                }
                loaded = true
            }
        }.start()
    }

    fun setOnSelectedListener(listener: OnAreaSelectedListener) {
        this.listener = listener
    }

    fun show() {
        if (!loaded) {
            ToastUtils.showText(activity, "正在加载地区数据")
            return
        }
        val current = picker ?: OptionPicker<String>().setData(activity,
                provinces.map { it.name },
                cities.map { list -> list.map { it.name } },
                districts.map { list -> list.map { sub -> sub.map { it.name } } })
                .setListener(object : OptionPicker.OnOptionSelectedListener {
                    override fun onOptionSelected(options1: Int, options2: Int, options3: Int) {
                        // getOrNull guards indexes that fall outside a short list: a province with
                        // no cities produces no callback.
                        val city = cities[options1].getOrNull(options2) ?: return
                        val district = districts[options1][options2].getOrNull(options3) ?: return
                        listener?.onSelected(provinces[options1], city, district)
                    }
                }).also { picker = it }
        // Each call creates a new OptionsPickerView from the cached data.
        current.build().show()
    }
}
