/*
 * Holds a sign flag and a nullable signUrl string.
 */
package com.zenletra.fish.http.entity.resp

class SignResp (
        val isSign: Boolean,
        val signUrl: String?
)
