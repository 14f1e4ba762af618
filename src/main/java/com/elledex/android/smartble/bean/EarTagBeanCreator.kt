/*
 * Rebuilds an EarTagBean from a Parcel by reading the ID string, the length-prefixed bytes and the
 * date in exactly the order EarTagBean.saveData wrote them.
 */
package com.elledex.android.smartble.bean

import android.os.Parcel
import android.os.Parcelable

class EarTagBeanCreator : Parcelable.Creator<EarTagBean> {

    override fun createFromParcel(source: Parcel): EarTagBean {
        return source.restoreData()
    }

    override fun newArray(size: Int): Array<EarTagBean?> {
        return arrayOfNulls(size)
    }

}

private fun Parcel.restoreData(): EarTagBean {
    val earMarkID = readString()
    // For example, a stored size of 3 makes the loop read three bytes before it reads the date
    // string.
    val size = readInt()
    val originData = ArrayList<Byte>(size)
    for (i in 0 until size) {
        originData.add(readByte())
    }
    val createDate = readString()
    return EarTagBean(
        earMarkID,
        originData,
        createDate
    )
}
