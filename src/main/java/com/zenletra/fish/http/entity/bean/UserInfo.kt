package com.zenletra.fish.http.entity.bean

/**
 * No parameter has a default or is nullable, so every value must be supplied when this is built.
 */
class UserInfo(
    //入驻邀请码标题
    var invitationTitle: String,
    //入驻邀请码文本(没有邀请码页面展示数据)
    var invitationText: String,
    //我的申请被拒次数
    var applyCount: Int,
    //入驻邀请码
    var invitationCode: String,
    //积分
    var point: Int,
    //当前用户总订单数
    var total: Int,
    //当前用户待付款订单数
    var remain: Int,
    //当前用户待发货订单数
    var deliver: Int,
    //当前用户待评价订单数
    var appraisal: Int,
    //1 有权限查看;其他 无权限
    var isReject: Int,
    //首页分享文本
    var homepageText: String,
    //我的排名
    var myCurrentRanking: Int,
    //待评 产品数量
    var myEvaluationCount: Int
)
