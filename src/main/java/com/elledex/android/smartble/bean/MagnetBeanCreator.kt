/*
 * Reads a MagnetBean back from a Parcel, mirroring MagnetBean.saveData field by field. newArray
 * returns an array of nulls for the framework to fill.
 */
package com.elledex.android.smartble.bean

import android.os.Parcel
import android.os.Parcelable

class MagnetBeanCreator : Parcelable.Creator<MagnetBean> {

    override fun createFromParcel(source: Parcel): MagnetBean {
        return source.restoreData()
    }

    override fun newArray(size: Int): Array<MagnetBean?> {
        return arrayOfNulls(size)
    }

}

private fun Parcel.restoreData(): MagnetBean {
    val parseData = readString()
    // The size read here also sets the list's initial capacity, and a size of 0 gives an empty
    // list.
    val size = readInt()
    val originData = ArrayList<Byte>(size)
    for (i in 0 until size) {
        originData.add(readByte())
    }
    val createDate = readString()
    return MagnetBean(
        parseData,
        originData,
        createDate
    )
}
