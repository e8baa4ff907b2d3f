/*
 * Names content-type and layout strings as companion values.
 */
package com.zenletra.fish.http.entity.bean

class ProdStyle {
    companion object {
        val TYPE_BANNER = "banner"
        val TYPE_PROD = "item"
        val Row2Col1 = "twoRowOneColumn"
        val Row1Col2 = "oneRowTwoColumn"
        val Row1Col1 = "oneRowOneColumn"

        // The spellings the shop screens use.
        @get:JvmName("row2Col1") val row2Col1 get() = Row2Col1
        /**
         * Each lower-case alias only returns its capitalised value; JvmName is needed because
         * otherwise Row1Col2 and row1Col2 would both compile to getRow1Col2 and clash.
         */
        @get:JvmName("row1Col2") val row1Col2 get() = Row1Col2
        @get:JvmName("row1Col1") val row1Col1 get() = Row1Col1
    }
}
