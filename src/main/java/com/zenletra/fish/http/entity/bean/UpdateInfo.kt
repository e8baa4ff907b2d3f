/*
 * Describes an available app update, whether it is mandatory, and where to download it.
 */
package com.zenletra.fish.http.entity.bean

class UpdateInfo {
    var hasUpdate = false
    var forceUpdate = false
    var size: Long = 0
    var version: String = ""
    var installUrl: String = ""
    var updateDescription: String = ""
}
