/*
 * Lets a live info card request be written to and rebuilt from an Android Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order: the int, then the title, then the
 * content.
 */
package com.zenletra.fish.http.entity.req

import android.os.Parcel
import android.os.Parcelable

class LiveReq {
    class LiveInfoCardReq(val templateId: Int, val infoTitle: String, val infoContent: String) : Parcelable {
        /**
         * The !! asserts throw on a null string; writeToParcel writes only the non-null
         * properties, so a matching parcel holds none.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(templateId)
            parcel.writeString(infoTitle)
            parcel.writeString(infoContent)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<LiveInfoCardReq> {
            override fun createFromParcel(parcel: Parcel): LiveInfoCardReq {
                return LiveInfoCardReq(parcel)
            }

            override fun newArray(size: Int): Array<LiveInfoCardReq?> {
                return arrayOfNulls(size)
            }
        }

    }
}
