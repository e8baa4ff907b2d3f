/*
 * Holds an area name with selection and enable flags, starting unselected and enabled.
 */
package com.zenletra.fish.http.entity.bean

class ItemArea(var areName: String) {
    var isSelected: Boolean = false
    var isEnable: Boolean = true
}
