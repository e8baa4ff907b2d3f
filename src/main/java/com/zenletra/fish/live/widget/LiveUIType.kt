/*
 * Screen modes of the live page, each carrying an integer code.
 */
package com.zenletra.fish.live.widget

enum class LiveUIType(val type: Int) {
    USER_REPLAY(0),
    ANCHOR_PREPARE(1),
    ANCHOR_LIVING(2),
    ANCHOR_WATCHING(3),
    USER_WATCHING(4),
    MANAGER_WATCHING(5)
}
