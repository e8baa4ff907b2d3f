/*
 * Wraps a list of transport entries with a mutable index and an expand flag.
 */
package com.zenletra.fish.http.entity.bean

import java.util.ArrayList

class TransExpandInfo(
    val list:ArrayList<TransportInfo.TransData>
) {
    var index = 0
    var isExpand = false
}
