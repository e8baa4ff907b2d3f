/*
 * Groups an announcement text, an info card and a recommended item, each of which may be null.
 */
package com.zenletra.fish.http.entity.resp

class LivingShowInfo(
    var announce: String?,
    var liveInfoCard: LiveInfoCard?,
    var recommendItem: RecommendItem?
)
