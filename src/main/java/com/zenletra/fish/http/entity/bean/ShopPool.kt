/*
 * Pairs a display label with a value and makes the pair Parcelable, so it can travel in a Bundle
 * or Intent.
 */
package com.zenletra.fish.http.entity.bean

import android.os.Parcel
import android.os.Parcelable

class ShopPool(val display: String, val value: String) : Parcelable {

    /**
     * Reads the two strings in the order writeToParcel writes them; a null read throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(display)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShopPool> {
        override fun createFromParcel(parcel: Parcel): ShopPool {
            return ShopPool(parcel)
        }

        override fun newArray(size: Int): Array<ShopPool?> {
            return arrayOfNulls(size)
        }
    }
}
