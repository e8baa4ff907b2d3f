/*
 * Holds payment signing fields, all kept as strings, including the timestamp.
 */
package com.zenletra.fish.http.entity.req

class WeixinBackBaseVO(
    //随机字符串
    var nonceStr: String,
    var packageAttach: String,
    //签名
    var paySign: String,
    //签名类型
    var signType: String,
    //时间戳
    var timeStamp: String)
