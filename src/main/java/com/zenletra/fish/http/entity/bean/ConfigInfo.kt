/*
 * Holds app configuration: CDN host, signing key, flag prefix, maintenance status and optional
 * announcement and URLs.
 */
package com.zenletra.fish.http.entity.bean

class ConfigInfo(val cdnHost: String, val expireDate: Long, val flagPrefix: String, val signKey: String, val maintainStatus: Boolean, val announcement: String?, val inviterUrl: String?, val shopUrl: String?)
