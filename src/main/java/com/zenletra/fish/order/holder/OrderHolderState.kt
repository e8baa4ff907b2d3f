/*
 * Holds mutable order fields, with -1 as the unset value of type and status and zero as the
 * starting count.
 */
package com.zenletra.fish.order.holder

open class OrderHolderState {

    var name: String = ""

    var type: Int = -1

    var desc: String = ""

    var status: Int = -1

    var hint: String = ""

    var count: Int = 0
}
