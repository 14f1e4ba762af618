/*
 * Stores three integer fields, raw bytes and a creation date. It writes them to a Parcel as three
 * ints, then a byte count, the bytes and finally the date string.
 */
package com.elledex.android.smartble.bean

import android.os.Parcel
import android.os.Parcelable

data class ModuleBean(
    var startPoint: Int,
    var hasEarMark: Int,
    var isCorrect: Int,
    var originData: ArrayList<Byte>,
    var createDate: String
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.saveData()
    }

    private fun Parcel.saveData() {
        writeInt(startPoint)
        writeInt(hasEarMark)
        writeInt(isCorrect)
        // The count tells the reader where the bytes end and createDate begins.
        writeInt(originData.size)
        originData.forEach(this::writeByte)
        writeString(createDate)
    }

    companion object {

        @JvmField val CREATOR = ModuleBeanCreator()

    }

}
