/*
 * Lets push code use IntentKeys.RouterKeys under the shorter name RouterKeys.
 */
package com.zenletra.fish.push

typealias RouterKeys = IntentKeys.RouterKeys
