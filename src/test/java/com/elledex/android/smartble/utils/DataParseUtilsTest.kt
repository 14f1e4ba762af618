/*
 * Tests each DataParseUtils parser on a whole frame given as a byte list, then on frames too short
 * for each parser, then a Parcel round trip of every bean. A too-short frame gets the error text
 * followed by the list, or -1 for a switch state.
 */
package com.elledex.android.smartble.utils

import android.os.Parcel
import android.os.Parcelable
import com.elledex.android.smartble.TestSupport
import com.elledex.android.smartble.TestSupport.frame
import com.elledex.android.smartble.bean.EarTagBean
import com.elledex.android.smartble.bean.MagnetBean
import com.elledex.android.smartble.bean.ModuleBean
import com.elledex.android.smartble.bean.SwitchBean
import com.elledex.android.smartble.config.Config
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

/** Jobs 8 and 12: each parser on a frame as CaliperDataConsumer hands it over, and the beans. */
@RunWith(RobolectricTestRunner::class)
class DataParseUtilsTest {

    private val parser = DataParseUtils()

    /**
     * The parsers take an ArrayList of bytes, with the frame header included.
     */
    private fun list(bytes: ByteArray) = ArrayList(bytes.toList())

    @Before
    fun setUp() {
        Config.CONTEXT = TestSupport.app
    }

    @Test
    fun parsesEachFrameType() {
        assertEquals(TestSupport.TAG, parser.parseEartag(list(TestSupport.TAG_FRAME)))
        // Ear tag id: 16 leading bits dropped (set here, past a signed long), 10 bits of country
        // code, 38 bits of serial.
        val id = ByteBuffer.allocate(8).putLong((0x8001L shl 48) or (56L shl 38) or 1234L).array()
        // Country 56 prints as 056 and serial 1234 as twelve digits, 000000001234; the two
        // trailing zeros fill out the frame.
        assertEquals("056000000001234", parser.parseEartagId(list(frame(2, *id.map { it.toInt() }.toIntArray(), 0, 0))))
        assertEquals(1, parser.parseSwitchState(list(TestSupport.SWITCH_OPEN_FRAME)))
        assertEquals(0, parser.parseSwitchState(list(TestSupport.SWITCH_CLOSED_FRAME)))
        // The sp bytes 2C 01, read low byte first, give 300, followed by marks 1 and 0.
        assertEquals("300,1,0", parser.parseCaliperResult(list(TestSupport.CALIPER_FRAME)))
        // 0x0110 is 272 and 0x0320 is 800; the closing 0x55 adds nothing.
        assertEquals("272,800,", parser.parseMagnet(list(TestSupport.MAGNET_FRAME)))
    }

    @Test
    fun framesTooShortAnswerTheError() {
        // Two data bytes are too few for every parser.
        val short = list(frame(7, 1, 2))
        assertEquals("数据错误：$short", parser.parseEartag(short))
        assertEquals("数据错误：$short", parser.parseEartagId(short))
        // A switch frame with no data at all.
        assertEquals(-1, parser.parseSwitchState(list(frame(3))))
        assertEquals("数据错误：$short", parser.parseCaliperResult(short))
        assertEquals("数据错误：$short", parser.parseMagnet(short))
    }

    private fun <T : Parcelable> roundTrip(bean: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        bean.writeToParcel(parcel, 0)
        // Rewinds so that the creator reads from the start of what was written.
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun beansComeBackFromAParcel() {
        // Any bytes will do; they only have to survive the round trip.
        val bytes = arrayListOf<Byte>(-1, -1, 7, 0x10)
        val tag = EarTagBean(TestSupport.TAG, bytes, "2026-12-18T10:00:00+0800")
        val switch = SwitchBean(1, bytes, "t1")
        val module = ModuleBean(300, 1, 0, bytes, "t2")
        val magnet = MagnetBean("272,800,", bytes, "t3")
        // Each bean must compare equal to its copy read back from the parcel.
        assertEquals(tag, roundTrip(tag, EarTagBean.CREATOR))
        assertEquals(switch, roundTrip(switch, SwitchBean.CREATOR))
        assertEquals(module, roundTrip(module, ModuleBean.CREATOR))
        assertEquals(magnet, roundTrip(magnet, MagnetBean.CREATOR))
    }
}
