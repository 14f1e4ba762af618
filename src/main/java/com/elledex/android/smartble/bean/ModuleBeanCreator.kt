/*
 * Restores a ModuleBean by reading the three ints, the length-prefixed bytes and the date in the
 * same order ModuleBean.saveData wrote them, so the writer and reader must change together.
 */
package com.elledex.android.smartble.bean

import android.os.Parcel
import android.os.Parcelable

class ModuleBeanCreator : Parcelable.Creator<ModuleBean> {

    override fun createFromParcel(source: Parcel): ModuleBean {
        return source.restoreData()
    }

    override fun newArray(size: Int): Array<ModuleBean?> {
        return arrayOfNulls(size)
    }

}

private fun Parcel.restoreData(): ModuleBean {
    // The three ints are read by position alone, so swapping any two reads would silently swap
    // their values.
    val startPoint = readInt()
    val hasEarMark = readInt()
    val isCorrect = readInt()
    val size = readInt()
    val originData = ArrayList<Byte>(size)
    for (i in 0 until size) {
        originData.add(readByte())
    }
    val createDate = readString()
    return ModuleBean(
        startPoint,
        hasEarMark,
        isCorrect,
        originData,
        createDate
    )
}
