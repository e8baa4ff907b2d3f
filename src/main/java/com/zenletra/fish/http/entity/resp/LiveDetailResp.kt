/*
 * Pairs a nullable LiveInfo detail with nullable verifyContent text.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.LiveInfo

class LiveDetailResp(val detail:LiveInfo?,val verifyContent:String?)
