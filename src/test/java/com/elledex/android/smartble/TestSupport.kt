package com.elledex.android.smartble

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.elledex.android.smartble.db.CaliperDao
import com.elledex.android.smartble.db.EartagDB
import com.elledex.android.smartble.db.base.BaseDbHelper
import com.elledex.android.smartble.http.ApiUrls
import com.elledex.android.smartble.stubs.IotApiStub
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Frames as the caliper sends them, a fresh database a test, the network switch and waits. */
object TestSupport {

    /** FF FF, type, length, data. */
    fun frame(type: Int, vararg data: Int): ByteArray =
        (intArrayOf(0xFF, 0xFF, type, data.size) + data).map { it.toByte() }.toByteArray()

    /** A type 6 frame: its length is two bytes, low first, and counts the data bytes. */
    fun magnetFrame(vararg data: Int): ByteArray =
        (intArrayOf(0xFF, 0xFF, 6, data.size and 0xFF, data.size shr 8) + data).map { it.toByte() }.toByteArray()

    /** Tag 982000123456789: twelve bytes whose last fifteen hex digits are the tag. */
    val TAG_FRAME = frame(7, 0, 0, 0, 0, 0, 0, 0, 0x09, 0x82, 0x00, 0x01, 0x23, 0x45, 0x67, 0x89, 0)
    val SECOND_TAG_FRAME = frame(7, 0, 0, 0, 0, 0, 0, 0, 0x09, 0x82, 0x00, 0x01, 0x23, 0x45, 0x67, 0x90, 0)
    const val TAG = "982000123456789"
    const val MASKED_TAG = "9820*******6789"
    val SWITCH_OPEN_FRAME = frame(3, 1, 0)
    val SWITCH_CLOSED_FRAME = frame(3, 0, 0)
    /** sp 300 (2C 01, low first), marks 1 and 0. */
    val CALIPER_FRAME = frame(5, 0, 0x2C, 0x01, 1, 0, 0)
    /** Distances 272 and 800, then a closing byte that is not read. */
    val MAGNET_FRAME = magnetFrame(0x10, 0x01, 0x20, 0x03, 0x55)

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** The database helpers are process-wide; each test gets its own database file. */
    fun freshDatabase() {
        for ((type, name) in listOf(EartagDB::class.java to "instance", BaseDbHelper::class.java to "writableDb",
                BaseDbHelper::class.java to "readableDb", CaliperDao::class.java to "dao")) {
            val field = type.getDeclaredField(name).apply { isAccessible = true }
            (field.get(null) as? AutoCloseable)?.close()
            field.set(null, null)
        }
    }

    fun startApi(): IotApiStub = IotApiStub(0).also { ApiUrls.baseUrl = "http://127.0.0.1:${it.port()}/iot/" }

    fun online(on: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(manager).setActiveNetworkInfo(if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
