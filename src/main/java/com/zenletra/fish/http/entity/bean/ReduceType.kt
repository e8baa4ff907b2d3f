/*
 * Names the two reduction activity keys as companion strings.
 */
package com.zenletra.fish.http.entity.bean

class ReduceType {
    companion object {
        val MULTIPLE = "fullreduce_activity"// "满减活动"
        val SINGLE = "fullreduce_single"//"单品满减"
    }
}
