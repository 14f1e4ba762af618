/*
 * Hex and binary text of the bytes that DataParseUtils reads from caliper frames.
 */
package com.elledex.android.smartble.utils

object HexUtil {

    /**
     * Turns a byte list's toString, such as "[1, 86, -112]", into two hex digits a byte: "015690".
     */
    @JvmStatic
    fun byteStringToString(byteString: String): String {
        return byteString.trim('[', ']').split(",")
            .filter { it.isNotBlank() }
            .joinToString("") { String.format("%02X", it.trim().toInt() and 0xFF) }
    }

    /**
     * The first eight bytes as two-digit hex strings.
     */
    @JvmStatic
    fun firstEightBytesToHexList(bytes: ByteArray): List<String> {
        return bytes.take(8).map { String.format("%02X", it.toInt() and 0xFF) }
    }

    /**
     * Four bits a hex digit, zero-padded, so 16 digits give 64 bits.
     */
    @JvmStatic
    fun hexToBinary(hex: String): String {
        return hex.map { Integer.toBinaryString(Character.digit(it, 16)).padStart(4, '0') }
            .joinToString("")
    }
}
