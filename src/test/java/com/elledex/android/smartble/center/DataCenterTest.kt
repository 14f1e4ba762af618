package com.elledex.android.smartble.center

import com.elledex.android.smartble.TestSupport
import com.elledex.android.smartble.TestSupport.MAGNET_FRAME
import com.elledex.android.smartble.TestSupport.TAG_FRAME
import com.elledex.android.smartble.config.Config
import com.elledex.android.smartble.constant.Constant
import com.elledex.android.smartble.listener.ParseDataListener
import com.elledex.android.smartble.utils.AppInfo
import com.elledex.android.smartble.utils.DataParseUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Job 7: bytes pushed into the data center are framed and reach their parsers. Offline, the end of
 * a cycle hands the listener the masked tag, which shows the tag frame and the magnet frame both
 * arrived whole.
 */
@RunWith(RobolectricTestRunner::class)
class DataCenterTest {

    private val tags = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        Config.CONTEXT = TestSupport.app
        AppInfo.setBooleanValueWithKey(Constant.IS_VALID, true)
        TestSupport.online(false)
        CenterLocator.getDataCenter().start()
        DataParseUtils.instance.setListener(object : ParseDataListener {
            override fun onEarTagParse(earTag: String) {
                tags.add(earTag)
            }
        })
    }

    @Test
    fun pushedFramesReachTheirParsers() {
        CenterLocator.getDataCenter().pushData(TAG_FRAME + TestSupport.SWITCH_OPEN_FRAME)
        val pushed = System.currentTimeMillis()
        CenterLocator.getDataCenter().pushData(MAGNET_FRAME)
        TestSupport.waitFor("the masked tag") { tags.isNotEmpty() }
        assertEquals(listOf(TestSupport.MASKED_TAG), tags)
        // A type 6 frame that ends on its own length is parsed at once, not after the idle timer's
        // 500 ms.
        assertTrue(System.currentTimeMillis() - pushed < 500)
    }

    @Test
    fun aFrameSplitAcrossTwoPushesIsJoined() {
        // A whole frame first, then a frame whose header comes alone: the header must wait for
        // the rest instead of being taken for a finished frame.
        CenterLocator.getDataCenter().pushData(TestSupport.SWITCH_OPEN_FRAME)
        Thread.sleep(200)
        CenterLocator.getDataCenter().pushData(TAG_FRAME.copyOfRange(0, 3))
        Thread.sleep(200)
        CenterLocator.getDataCenter().pushData(TAG_FRAME.copyOfRange(3, 12))
        Thread.sleep(200)
        CenterLocator.getDataCenter().pushData(TAG_FRAME.copyOfRange(12, TAG_FRAME.size) + MAGNET_FRAME)
        TestSupport.waitFor("the masked tag") { tags.isNotEmpty() }
        assertEquals(listOf(TestSupport.MASKED_TAG), tags)
    }

    @Test
    fun aMagnetFrameShortOfItsLengthIsFlushedWhenDataStops() {
        CenterLocator.getDataCenter().pushData(TAG_FRAME)
        // Announces 9 bytes and sends 5: the idle timer ends the frame.
        CenterLocator.getDataCenter().pushData(MAGNET_FRAME.copyOf(MAGNET_FRAME.size).also { it[3] = 9 })
        TestSupport.waitFor("the masked tag") { tags.isNotEmpty() }
        assertEquals(listOf(TestSupport.MASKED_TAG), tags)
    }
}
