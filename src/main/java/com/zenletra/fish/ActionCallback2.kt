package com.zenletra.fish

/**
 * A callback taking one value and returning a result, e.g. a dialog's selection handler.
 */
typealias ActionCallback2<A, R> = (A) -> R
