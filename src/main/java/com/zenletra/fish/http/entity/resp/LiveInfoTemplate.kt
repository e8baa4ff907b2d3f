/*
 * Carries a nullable, mutable list whose card entries may themselves be null.
 */
package com.zenletra.fish.http.entity.resp

class LiveInfoTemplate(
    var list: MutableList<LiveInfoCard?>?
)
