/*
 * Hands the bound BleService to clients; getService throws NullPointerException if the reference
 * is null.
 */
package com.elledex.android.smartble.service

import android.os.Binder

class LocalBinder constructor(service:BleService) : Binder(){

    private var mService:BleService? = service

    fun getService() : BleService{
        mService?.let {
            return mService!!
        }
        throw NullPointerException()
    }
}
