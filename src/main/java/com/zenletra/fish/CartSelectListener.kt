package com.zenletra.fish

/**
 * What the cart's price-breakdown sheet reports (select all, settle); the same form as
 * ActionCallback2.
 */
typealias CartSelectListener<T, R> = (T) -> R
