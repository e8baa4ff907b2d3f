/*
 * Response holder carrying one nullable TaxInfo under taxInfo.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.TaxInfo

class TaxResp(val taxInfo: TaxInfo?)
