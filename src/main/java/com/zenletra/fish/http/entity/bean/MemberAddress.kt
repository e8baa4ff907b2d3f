/*
 * Holds a contact name, mobile and address split into province, city and area.
 */
package com.zenletra.fish.http.entity.bean

class MemberAddress(
    var address: String,
    var area: String,
    var city: String,
    var id: Long,
    var mobile: String,
    var name: String,
    var province: String
)
