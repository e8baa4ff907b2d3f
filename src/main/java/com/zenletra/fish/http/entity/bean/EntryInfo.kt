/*
 * Holds one entry point with a name, a picture URL and a jump URL.
 */
package com.zenletra.fish.http.entity.bean

class EntryInfo (
        val jumpUrl: String,
        val name: String,
        val picUrl: String
)
