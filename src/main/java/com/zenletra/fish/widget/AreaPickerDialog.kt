package com.zenletra.fish.widget

import android.app.Activity
import com.zenletra.fish.http.entity.bean.AreaInfo

/**
 * The area picker as the shop edit screen calls it: prepare loads the areas, show opens the picker
 * and reports the choice to the listener given there.
 */
class AreaPickerDialog(activity: Activity) {

    interface OnAreaSelectedListener {
        fun onAreaSelected(province: AreaInfo, city: AreaInfo, area: AreaInfo)
    }

    private val picker = AreaPicker(activity)

    fun prepare() = picker.loadAreas()

    fun show(listener: OnAreaSelectedListener) {
        picker.setOnSelectedListener(object : AreaPicker.OnAreaSelectedListener {
            override fun onSelected(province: AreaInfo, city: AreaInfo, district: AreaInfo) {
                listener.onAreaSelected(province, city, district)
            }
        })
        picker.show()
    }
}
