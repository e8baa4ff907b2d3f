/*
 * Gives Gson the generic list-of-AreaInfo type that loadAreaData parses.
 */
package com.zenletra.fish.vip

import com.zenletra.fish.GsonTypeToken
import com.zenletra.fish.http.entity.bean.AreaInfo

class AreaListTypeToken : GsonTypeToken<List<AreaInfo>>()
