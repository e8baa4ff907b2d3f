/*
 * Wraps a nullable LiveInfo under the live field.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.LiveInfo

class LiveApplyResp(val live: LiveInfo?)
