package com.zenletra.fish

/**
 * Keeps the room's product lists current: opening a product from the room marks them stale
 * (refresh), and when the room is back in front (setActive(true)) the registered lists reload.
 */
class LiveProdManager private constructor() {

    private var stale = false
    private val listeners = ArrayList<() -> Unit>()

    fun refresh() {
        stale = true
    }

    fun setActive(active: Boolean) {
        if (active && stale) {
            stale = false
            listeners.toList().forEach { it() }
        }
    }

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    companion object {
        private val manager = LiveProdManager()

        fun instance() = manager
        fun get() = manager
    }
}
