package com.zenletra.fish.mine

import com.zenletra.fish.TypeToken
import com.zenletra.fish.http.entity.bean.AreaInfo

/**
 * 地区级联选择类型
 */
class AreaTypeToken : TypeToken<List<AreaInfo?>?>() {
}
