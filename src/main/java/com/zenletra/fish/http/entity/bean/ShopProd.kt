/*
 * Holds a product summary with its prices as Long values and makes it Parcelable. fromProd builds
 * one from a ProductionInfo.
 */
package com.zenletra.fish.http.entity.bean

import android.os.Parcel
import android.os.Parcelable

class ShopProd(
    val itemId: Long,
    val itemName: String,
    val marketPrice: Long,
    val memberPrice: Long,
    val showPrice: Long,
    val picUrl: String
) : Parcelable {

    /**
     * isSelected, showMode and showController are not written to the parcel, so an unparceled copy
     * has them back at false, null and false.
     */
    var isSelected: Boolean = false

    var showMode: ShopMode? = null

    var showController: Boolean = false

    /**
     * Reads the fields in the exact order writeToParcel writes them: a long, a string, three
     * longs, then a string. A null string throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(itemId)
        parcel.writeString(itemName)
        parcel.writeLong(marketPrice)
        parcel.writeLong(memberPrice)
        parcel.writeLong(showPrice)
        parcel.writeString(picUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShopProd> {
        override fun createFromParcel(parcel: Parcel): ShopProd {
            return ShopProd(parcel)
        }

        override fun newArray(size: Int): Array<ShopProd?> {
            return arrayOfNulls(size)
        }

        /**
         * Uses the first picture URL, or an empty string when picUrls has none.
         */
        fun fromProd(prod: ProductionInfo): ShopProd {
            return ShopProd(
                prod.productionId,
                prod.name,
                prod.marketPrice,
                prod.memberPrice,
                prod.showPrice,
                prod.picUrls.firstOrNull() ?: ""
            )
        }
    }
}
