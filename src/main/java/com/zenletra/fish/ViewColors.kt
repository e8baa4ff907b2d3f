package com.zenletra.fish

/**
 * The colour lookups of ColorResolver, under the name some views use.
 */
typealias ViewColors = ColorResolver
