/*
 * Holds one mutable shipping address: recipient name and phone, province, city, area and street,
 * an optional ID card number, and a default flag. copy() duplicates the address, and getCityStr()
 * joins the three region parts into one display string. The class is open, so other types can
 * extend it.
 */
package com.zenletra.fish.http.entity.bean

import com.zenletra.fish.FieldAlias

open class AddressInfo {
    /**
     * Null until an id is assigned, and tagged with FieldAlias target "id".
     */
    @FieldAlias(target = "id") var addressId:Long? = null
    var name = ""
    var mobile = ""
    /**
     * Tagged with FieldAlias target "mid".
     */
    @FieldAlias(target = "mid") var userId= 0L
    var type = 2
    var province = ""
    var city = ""
    var area = ""
    var address = ""
    var identityCard: String? = null
    var defaultValue = 0

    /**
     * Only a defaultValue of 1 counts as default; any other value, including the initial 0, does
     * not.
     */
    fun isDefault() : Boolean{
        return defaultValue == 1
    }

    /**
     * Copies each field of this class one by one. The result is always a plain AddressInfo, so
     * fields that a subclass adds are not carried over.
     */
    fun copy():AddressInfo{
        val copyObj = AddressInfo()
        copyObj.userId = this.userId
        copyObj.type = this.type
        copyObj.addressId = this.addressId
        copyObj.province = this.province
        copyObj.city = this.city
        copyObj.area = this.area
        copyObj.address = this.address
        copyObj.name = this.name
        copyObj.mobile = this.mobile
        copyObj.identityCard = this.identityCard
        copyObj.defaultValue = this.defaultValue
        return copyObj
    }

    /**
     * Returns "" only when all three parts are empty. Otherwise it joins them with single spaces,
     * so "A", "", "C" gives "A  C" with two spaces.
     */
    fun getCityStr(): String {
        if (province.isEmpty() && city.isEmpty() && area.isEmpty()) {
            return ""
        } else {
            return "$province $city $area"
        }
    }
}
