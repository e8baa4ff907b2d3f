/*
 * Wraps a nullable, reassignable list of Audience entries.
 */
package com.zenletra.fish.http.entity.resp

class AudienceList(var list: List<Audience>?)
