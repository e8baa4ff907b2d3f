/*
 * Lists three live states, each with a numeric code and title; newInstance turns a code back into
 * a state.
 */
package com.zenletra.fish.http.entity.bean

enum class LiveStatus(val status: Int, val title: String) {

    END(0, "已结束"), RESERVE(1, "未开始"),LIVE(2, "直播中");

    companion object{
        fun newInstance(status:Int):LiveStatus{
            // Any unmatched code, e.g. 7, falls back to END.
            return values().find{ it.status == status} ?: END
        }
    }

}
