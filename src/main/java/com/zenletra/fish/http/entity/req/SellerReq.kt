/*
 * Holds seller-side request and option types as nested classes of SellerReq, which has no members
 * of its own. All of them are plain mutable classes rather than data classes, so they get no
 * generated equals or copy. LogisticsReq wraps exactly one WriteLogistics, and JoinVerifyUpdate
 * has the same fields as JoinVerify plus a leading shopId.
 */
package com.zenletra.fish.http.entity.req

class SellerReq {
    /**
     * Pairs a label with an integer code; toString returns only the label, so anything printing
     * these objects shows display while value keeps the code.
     */
    class LogisticsType(
        var display: String,
        var value: Int
    ) {
        override fun toString(): String {
            return this.display
        }
    }

    /**
     * Same label and code pairing as LogisticsType, except that the code is a String.
     */
    class TransCompany(
        var display: String,
        var value: String
    ) {
        override fun toString(): String {
            return this.display
        }
    }

    class TransCompanys(var list:List<TransCompany>)

    class WriteLogistics(
        var logisticsCode: String,
        var logisticsName: String,
        var logisticsNo: String,
        var logisticsType: Int,
        var subOrderNo: String
    )


    class LogisticsReq(
        var writeLogistics: WriteLogistics
    )


    class UpdateShop(
        var areaId: String,
        var cityId: String,
        var consumerHotline: String,
        var provinceId: String,
        var shopAvatar: String,
        var shopCover: String,
        var shopId: Long,
        var shopSummary: String,
        var areaString: String)


    class JoinVerifyUpdate(
        var shopId: Long,
        var provinceId: String,
        var cityId: String,
        var areaId: String,
        var mainCategory: String,
        var mainCategoryId: Long,
        var shopName: String,
        var shopType: Int,
        var consumerHotline: String,
        var shopLicensePics: String,
        var areaString: String
    )
    class JoinVerify(
        var provinceId: String,
        var cityId: String,
        var areaId: String,
        var mainCategory: String,
        var mainCategoryId: Long,
        var shopName: String,
        var shopType: Int,
        var consumerHotline: String,
        var shopLicensePics: String,
        var areaString: String)

}
