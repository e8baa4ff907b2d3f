/*
 * Carries one nullable VIP group id, so callers must handle its absence.
 */
package com.zenletra.fish.http.entity.resp

class VipGroupIdResp(val vipGroupId: Long?)
