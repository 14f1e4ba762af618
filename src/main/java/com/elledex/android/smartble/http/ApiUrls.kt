/*
 * Addresses of the IoT API, all on one base address; a host, a run or a test sets baseUrl before
 * ElleDex.init to point them elsewhere.
 */
package com.elledex.android.smartble.http

object ApiUrls {
    @JvmStatic
    var baseUrl = "https://iot-api.example/iot/"

    @JvmStatic
    val myInfoUrl get() = baseUrl + "users/my-info/"

    val ETAG_READINGS_URL get() = baseUrl + "etag-readings/"
}
