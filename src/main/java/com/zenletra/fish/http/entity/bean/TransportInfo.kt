/*
 * Holds one shipment trace; its data list of steps may be null.
 */
package com.zenletra.fish.http.entity.bean

/**
 * 功能:物流对象
 */
class TransportInfo(
    val com: String,
    val comName: String,
    val ischeck: String,
    val data: List<TransData>?,
    val message: String,
    val nu: String,
    val status: String
) {

    /**
     * One trace step, with every field kept as a String.
     */
    class TransData(
        val context: String,
        val areaCode: String,
        val areaName: String,
        val ftime: String,
        val time: String,
        val status: String
    ) {
        /**
         * Starts false; callers set it after construction.
         */
        var isFirst = false
    }

}
