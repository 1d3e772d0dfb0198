/*
 * Holds one item with an id, title, speed and two mutable counters, best and stars, and flattens
 * it into an Android Parcel so it can be rebuilt field by field. The CREATOR companion performs
 * the rebuild.
 */
package com.lorlenor.amanda.model

import android.os.Parcel
import android.os.Parcelable

data class Music(
    val id: Int = 0,
    val title: String = "",
    val speed: Float = 1f,
    var best: Int = 0,
    var stars: Int = 0
): Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeFloat(speed)
        parcel.writeInt(best)
        parcel.writeInt(stars)
    }

    companion object CREATOR : Parcelable.Creator<Music> {
        override fun createFromParcel(parcel: Parcel): Music {
            // Reads must follow the exact write order of writeToParcel (id, title, speed, best,
            // stars), or values land in the wrong fields. A null title throws here.
            return Music(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Music?> {
            return arrayOfNulls(size)
        }
    }
}
