package com.zenletra.fish

/**
 * The screen size lookups of ScreenUtil, under the name the video player uses.
 */
typealias FileProviderHelper = ScreenUtil
