/*
 * Holds an ear mark ID, raw bytes and a creation date. It writes them into a Parcel in a fixed
 * order, and EarTagBeanCreator reads them back in that same order.
 */
package com.elledex.android.smartble.bean

import android.os.Parcel
import android.os.Parcelable

data class EarTagBean(
    var earMarkId: String,
    var originData: ArrayList<Byte>,
    var createDate: String
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.saveData()
    }

    private fun Parcel.saveData() {
        writeString(earMarkId)
        // The byte count is written first so the reader knows how many single bytes follow.
        writeInt(originData.size)
        originData.forEach(this::writeByte)
        writeString(createDate)
    }

    companion object {

        @JvmField val CREATOR = EarTagBeanCreator()

    }

}
