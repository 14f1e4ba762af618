/*
 * Stand-in, not the real thing: the newer calipers' cipher is the device's own and is not
 * available here, so parseByte hands back the bytes it is given.
 */
package com.elledex.android.smartble.utils

class CaliperDecrypt {
    fun parseByte(bytes: ByteArray): ByteArray {
        return bytes
    }
}
