package com.zenletra.fish.prod

import com.zenletra.fish.http.entity.bean.LiveProd

/**
 * The products picked for a live, shared by the live screens and the product-pool picker
 * (ProdPoolActivity and its pages) for the whole process.
 */
class ProdPool private constructor() {

    val prods: MutableList<LiveProd> = ArrayList()

    fun liveProds(): MutableList<LiveProd> = prods

    fun items(): MutableList<LiveProd> = prods

    fun contains(prod: LiveProd): Boolean = prods.any { it.id == prod.id }

    /** Adds a product not yet in the pool (same id); the pool keeps the picking order. */
    fun add(prod: LiveProd) {
        if (!contains(prod)) prods.add(prod)
    }

    fun addAll(list: List<LiveProd>?) {
        list?.forEach { add(it) }
    }

    fun save(list: List<LiveProd>?) = addAll(list)

    /** Removes the product with the same id. */
    fun remove(prod: LiveProd) {
        prods.removeAll { it.id == prod.id }
    }

    fun clear() {
        prods.clear()
    }

    /** Starts a new live's picking: what an earlier live screen left behind is dropped. */
    fun load() {
        clear()
    }

    companion object {
        @JvmStatic
        val instance = ProdPool()

        fun instance(): ProdPool = instance

        fun create(): ProdPool = instance
    }
}
