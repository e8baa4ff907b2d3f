package com.zenletra.fish

/**
 * The photo strip of the refund application: the picked photos' paths, then an add cell.
 */
typealias PicAdapter = StringListAdapter
