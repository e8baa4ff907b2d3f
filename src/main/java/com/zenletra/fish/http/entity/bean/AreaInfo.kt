/*
 * Holds one region entry as a name, a value and an optional parent.
 */
package com.zenletra.fish.http.entity.bean

class AreaInfo (
        val name: String,
        val value: String,
        val parent: String?)
