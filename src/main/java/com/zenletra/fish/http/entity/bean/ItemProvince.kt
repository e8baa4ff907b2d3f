/*
 * Holds an area name, province id and name, with flags starting unselected and enabled.
 */
package com.zenletra.fish.http.entity.bean

class ItemProvince(var areName: String,
                   var provinceId: String,
                   var provinceName: String) {
    var isSelected: Boolean = false
    var isEnable: Boolean = true
}
