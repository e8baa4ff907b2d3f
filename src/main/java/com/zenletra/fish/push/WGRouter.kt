/*
 * Lets push code name com.zenletra.fish.WGRouter without importing that package.
 */
package com.zenletra.fish.push

typealias WGRouter = com.zenletra.fish.WGRouter
