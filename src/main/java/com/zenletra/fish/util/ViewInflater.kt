package com.zenletra.fish.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates a row or item layout with the parent's layout params, without adding it to the parent
 * unless attach is true.
 */
object ViewInflater {
    fun inflate(parent: ViewGroup, layoutId: Int, attach: Boolean = false): View {
        return LayoutInflater.from(parent.context).inflate(layoutId, parent, attach)
    }

    fun inflate2(parent: ViewGroup, layoutId: Int, attach: Boolean = false) = inflate(parent, layoutId, attach)
}

fun ViewGroup.inflate(layoutId: Int, attach: Boolean = false) = ViewInflater.inflate(this, layoutId, attach)

fun ViewGroup.inflate2(layoutId: Int, attach: Boolean = false) = ViewInflater.inflate(this, layoutId, attach)
