/*
 * Response holder carrying one nullable WithdrawInfo as memberPresentInfo.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.WithdrawInfo

class WithdrawInfoResp(val memberPresentInfo: WithdrawInfo?)
