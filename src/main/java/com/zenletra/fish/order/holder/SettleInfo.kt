/*
 * Holds the fee and total in hundredths plus a type, where type 1 adds top spacing.
 */
package com.zenletra.fish.order.holder

class SettleInfo {
    var fee: Long = 0
    var total: Long = 0

    var type: Int = 0
}
