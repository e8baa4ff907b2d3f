/*
 * Holds a nullable, read-only list of CategoryInfo entries.
 */
package com.zenletra.fish.http.entity.resp

import com.zenletra.fish.http.entity.bean.CategoryInfo

class CategoryResp (
    val list : List<CategoryInfo>?
)
